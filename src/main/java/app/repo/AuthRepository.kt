/*
 * Wraps the auth API and the account storage in Rx streams. A phone number is sent first to
 * request a code, then the phone and code are confirmed and the returned account is saved. The
 * other members read or clear that stored account. The getters build a new deferred Single on each
 * read, so storage is checked when it is subscribed to, not when the property is read.
 */
package app.repo

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import ru.lorririx.volga.api.AuthApi
import ru.lorririx.volga.api.request.ConfirmRequest
import ru.lorririx.volga.api.request.RegisterRequest
import ru.lorririx.volga.exception.AuthException
import ru.lorririx.volga.model.auth.AccountEntity
import ru.lorririx.volga.model.auth.AuthResponse
import storage.AccountStorage
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Sign-in by phone code; the account the server confirms is kept in [AccountStorage].
 */
@Singleton
class AuthRepository @Inject constructor(
    private val api: AuthApi,
    private val storage: AccountStorage
) {

    /** Asks the server to send a code to [phone]; the answer says how (SMS, call or push). */
    fun loginWithPhone(phone: String, tryNumber: Int, tryPush: Boolean): Observable<AuthResponse> =
        api.register(RegisterRequest(phone, tryNumber, tryPush))

    /**
     * Completes only after the confirmed account has been written to storage; a failed confirm
     * call fails the Completable and saves nothing.
     */
    fun authenticate(phone: String, code: String): Completable =
        api.confirm(ConfirmRequest(phone, code)).flatMapCompletable { Completable.fromAction { storage.save(it) } }

    /** Fails with [AuthException] when nobody is signed in. */
    val currentUser: Single<AccountEntity>
        get() = Single.fromCallable { storage.getAccount() ?: throw AuthException("Not signed in") }

    /**
     * Never fails: when no account is stored, it gives false rather than an error.
     */
    val isAuthorised: Single<Boolean>
        get() = Single.fromCallable { storage.getAccount() != null }

    /** Emits the account now and on every sign-in; nothing while signed out. */
    fun observeCurrentUser(): Observable<AccountEntity> =
        storage.observe().filter { it.value != null }.map { it.value!! }

    /**
     * Saving null signs the user out; observeCurrentUser emits nothing for it because its null
     * values are filtered out.
     */
    fun removeCurrentUser(): Completable = Completable.fromAction { storage.save(null) }
}
