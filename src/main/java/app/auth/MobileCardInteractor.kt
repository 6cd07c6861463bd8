/*
 * Forwards balance, wallet-adding and wallet-removal calls to the balance repository, each
 * subscribed on io with no switch back to the main thread.
 */
package app.auth

import app.repo.BalanceRepository
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import ru.lorririx.volga.model.Balance
import ru.lorririx.volga.model.UrlResponse

/**
 * The account's mobile wallet: its balance, the page that adds one, and removing a wallet.
 */
class MobileCardInteractor @Inject constructor(private val balanceRepository: BalanceRepository) {

    fun getBalance(): Observable<Balance> =
        balanceRepository.getBalance()
            .subscribeOn(Schedulers.io())

    /**
     * The page where the server adds a mobile wallet.
     */
    fun addMobileCard(): Observable<UrlResponse> =
        balanceRepository.addMobileCard()
            .subscribeOn(Schedulers.io())

    /**
     * Completion carries no value; callers learn only whether the removal succeeded or failed.
     */
    fun removeWallet(id: Long): Completable =
        balanceRepository.removeWallet(id)
            .subscribeOn(Schedulers.io())
}
