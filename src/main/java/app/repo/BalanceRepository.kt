/*
 * Passes wallet calls through to the client API and stores each balance the server returns in
 * lastBalance, so it can be read later without a request.
 */
package app.repo

import io.reactivex.Completable
import io.reactivex.Observable
import ru.lorririx.volga.api.ClientApi
import ru.lorririx.volga.model.Balance
import ru.lorririx.volga.model.UrlResponse
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The account's wallets and tickets; the last balance read is kept until [clear].
 */
@Singleton
class BalanceRepository @Inject constructor(private val api: ClientApi) {

    /**
     * Volatile, so a write from the thread the API emits on is seen by readers on other threads.
     */
    @Volatile
    var lastBalance: Balance? = null
        private set

    /**
     * lastBalance changes only when a subscriber receives a balance; without a subscription
     * nothing is stored.
     */
    fun getBalance(): Observable<Balance> = api.getBalance().doOnNext { lastBalance = it }

    /** The page where a mobile (virtual) card is issued. */
    fun addMobileCard(): Observable<UrlResponse> = api.addMobileCard()

    /**
     * The response items are dropped; only completion or error is reported.
     */
    fun removeWallet(id: Long): Completable = api.removeWallet(id).ignoreElements()

    fun clear(): Completable = Completable.fromAction { lastBalance = null }
}
