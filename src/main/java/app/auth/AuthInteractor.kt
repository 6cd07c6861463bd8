package app.auth

import app.repo.AuthRepository
import app.repo.BalanceRepository
import app.repo.PreferencesStorage
import storage.LocalDataSource
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.PublishSubject
import javax.inject.Inject
import javax.inject.Singleton
import app.permissions.PhotoCapture
import app.repo.PushTokenRepository
import ru.lorririx.volga.exception.AuthException
import ru.lorririx.volga.model.auth.AccountEntity
import ru.lorririx.volga.model.auth.AuthResponse
import cashback.CashBackProvider

/**
 * Business logic for authorizing user
 */
@Singleton
class AuthInteractor @Inject constructor(
    private val repository: AuthRepository,
    private val balanceRepo: BalanceRepository,
    private val prefRepo: PreferencesStorage,
    private val cashBackProvider: CashBackProvider,
    private val localDataSource: LocalDataSource,
    private val pushTokenRepository: PushTokenRepository
) {

    /** Codes that arrive by push, see [confirmPushCode]. */
    private val pushCodes = PublishSubject.create<String>()

    /**
     * The flag is saved only after authentication completes, and the user is read only after the
     * flag is stored. An error at any step skips the rest. A push token kept before sign-in is sent
     * then; failing to send it does not fail the sign-in.
     */
    fun authenticate(phone: String, code: String): Single<AccountEntity> {
        return repository.authenticate(phone, code)
            .andThen(prefRepo.putBoolean(ALREADY_HAS_AUTH, true))
            .andThen(sendToken().onErrorComplete())
            .andThen(repository.currentUser)
            .subscribeOn(Schedulers.io())
    }

    /**
     * Emits false only when permissions are missing and the tutorial is not forbidden. Otherwise
     * it completes without a value.
     */
    fun checkShowFlashCallTutorial(service: PhotoCapture): Maybe<Boolean> {
        return service.hasPermissions(*PhotoCapture.permissions())
            .zipWith(
                prefRepo.observeBoolean(FORBID_FLASH_CALL_TUTORIAL_PREF),
                BiFunction { hasPermissions, forbidTutorial ->
                    hasPermissions || forbidTutorial
                }
            )
            .toObservable()
            .filter { !it }
            .firstElement()
    }

    fun getCurrentUser(): Single<AccountEntity> =
        repository.currentUser
            .subscribeOn(Schedulers.io())

    /**
     * Unlike getCurrentUser, this sets no subscribeOn.
     */
    fun getCurrentUserId(): Single<Long> =
        repository.currentUser.map { it.userId }

    fun observeCurrentUser() =
        repository.observeCurrentUser()


    fun isAuthorised(): Single<Boolean> =
        repository.isAuthorised
            .subscribeOn(Schedulers.io())

    /**
     * Clears the user, local data, balance, then cashback, in that order. A failure stops the
     * later steps. The cashback clear runs only on subscription.
     */
    fun logout(): Completable {
        return repository.removeCurrentUser()
            .andThen(localDataSource.clear())
            .andThen(balanceRepo.clear())
            .andThen(Completable.fromAction { cashBackProvider.clear() })
            .subscribeOn(Schedulers.io())
    }

    /**
     * Once set, checkShowFlashCallTutorial no longer emits, even when permissions are missing.
     */
    fun markFlashCallTutorialSeen() {
        prefRepo.setBoolean(FORBID_FLASH_CALL_TUTORIAL_PREF, true)
    }

    /**
     * Passes whether authenticate has succeeded before, read from the flag it saves.
     */
    fun requestCode(phone: String, tryNumber: Int): Observable<AuthResponse> =
        prefRepo.observeBoolean(ALREADY_HAS_AUTH)
            .flatMapObservable { hasAuth ->
                repository.loginWithPhone(phone, tryNumber, hasAuth)
            }
            .subscribeOn(Schedulers.io())

    /**
     * Codes pushed while the code screen is open, delivered on the main thread.
     */
    fun getPushAuthCode(): Observable<String> = pushCodes.observeOn(AndroidSchedulers.mainThread())

    /**
     * Hands a code that came by push to whoever observes [getPushAuthCode].
     */
    fun confirmPushCode(code: String): Completable = Completable.fromAction { pushCodes.onNext(code) }

    /**
     * Keeps the push token, for [sendToken] to send.
     */
    fun saveToken(token: String): Completable = prefRepo.putString(PUSH_TOKEN, token)

    /**
     * Sends the kept push token to the server.
     */
    fun sendToken(): Completable =
        prefRepo.observeString(PUSH_TOKEN)
            .flatMapCompletable { pushTokenRepository.registerPushToken(it) }

    companion object AuthErrorPolicy {
        private const val ALREADY_HAS_AUTH = "already_has_auth"
        private const val PUSH_TOKEN = "push_token"
        private const val FORBID_FLASH_CALL_TUTORIAL_PREF = "forbid_flash_call_tutorial_pref"

        // AuthException is always passed on as an error. Any other error is replaced by the
        // fallback stream.
        fun <T> handleError(error: Throwable, fallback: () -> Observable<T>): Observable<T> = when (error) {
            is AuthException -> Observable.error(error)
            else -> fallback.invoke()
        }
    }

}
