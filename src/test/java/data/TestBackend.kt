/*
 * Starts a BackendServer when constructed and builds every repository over one ApiFactory and one
 * AccountStorage. Because of this, an account saved by authRepository is the one the other
 * repositories' calls rely on. Callers must call server.shutdown() when done.
 */
package data

import android.app.Application
import app.analytics.DeviceInfoProvider
import app.api.ApiFactory
import app.auth.GeoInteractor
import app.repo.AccountRepository
import app.repo.AuthRepository
import app.repo.PreferencesStorage
import app.repo.PushTokenRepository
import app.repo.SubscriptionRepository
import app.repo.TransportRepository
import backend.BackendServer
import ru.lorririx.volga.api.UrlFactory
import storage.AccountStorage
import storage.LocalStorage
import util.ResourceManager

/**
 * The app's data layer wired as DataModule wires it, talking to the stand-in backend.
 */
class TestBackend(app: Application) {
    /**
     * Started in the initializer, before any API object is built, so the first request finds it
     * listening.
     */
    val server = BackendServer().apply { start() }
    val prefs = PreferencesStorage(app)
    val resources = ResourceManager(app)
    /**
     * Shared by ApiFactory and AuthRepository. Signing in or out through authRepository changes
     * what the client calls see.
     */
    private val accounts = AccountStorage(prefs)
    private val apiFactory = ApiFactory(
        app, ApiFactory.createHttpClient(app), accounts, DeviceInfoProvider(app),
        GeoInteractor(prefs), prefs, UrlFactory(prefs, resources)
    )
    /**
     * A single clientApi backs all four client-side repositories.
     */
    private val clientApi = apiFactory.clientApi
    val accountRepository = AccountRepository(clientApi, AccountRepository.LocalConfigSource(prefs, resources))
    val authRepository = AuthRepository(apiFactory.authApi, accounts)
    val transport = TransportRepository(clientApi, LocalStorage(prefs))
    val subscriptions = SubscriptionRepository(clientApi)
    val pushTokens = PushTokenRepository(clientApi)

    /**
     * loginWithPhone must run first so the server issues a code. The phone must be given in the
     * digits-only form codeFor is keyed by, or the !! throws.
     */
    fun signIn(phone: String) {
        authRepository.loginWithPhone(phone, 1, false).blockingFirst()
        authRepository.authenticate(phone, server.codeFor(phone)!!).blockingAwait()
    }
}
