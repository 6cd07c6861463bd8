/*
 * Tests the phone-and-code sign-in of the auth repository against a BackendServer that TestBackend
 * starts fresh for each test. Each test reads the code the server issued through codeFor, so no
 * message has to be received. The server is shut down after every test, and the next setUp builds
 * a new one.
 */
package data

import org.robolectric.RuntimeEnvironment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import retrofit2.HttpException
import ru.lorririx.volga.exception.AuthException
import ru.lorririx.volga.model.auth.AuthResponse

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AuthDataTest {
    /**
     * Rebuilt in setUp, so no test sees another test's account or issued codes.
     */
    private lateinit var backend: TestBackend

    @Before
    fun setUp() {
        backend = TestBackend(RuntimeEnvironment.getApplication())
    }

    @After
    fun tearDown() = backend.server.shutdown()

    @Test
    fun signInWithTheCodeTheServerSent() {
        val repo = backend.authRepository
        // The arguments 1 and false match the try_number and try_notification fields the raw
        // register call in MainScreenTest sends.
        val response = repo.loginWithPhone("+7 (900) 111-22-33", 1, false).blockingFirst()
        assertEquals(AuthResponse(5, AuthResponse.SMS), response)
        // The code is stored under the digits-only number, so the formatted phone reached the
        // server in that form.
        val code = backend.server.codeFor("79001112233")!!

        repo.authenticate("+7 (900) 111-22-33", code).blockingAwait()

        val user = repo.currentUser.blockingGet()
        assertEquals("79001112233", user.phone)
        assertTrue(user.token.isNotEmpty())
        assertTrue(repo.isAuthorised.blockingGet())
        // Confirming consumes the code, so codeFor returns null afterwards.
        assertNull("a code is used once", backend.server.codeFor("79001112233"))
    }

    @Test
    fun wrongCodeIsRefused() {
        val repo = backend.authRepository
        repo.loginWithPhone("79001112233", 1, false).blockingFirst()
        // Adding one modulo 100000 always gives a different code. For example, 12345 becomes
        // "12346" and 99999 becomes "0".
        val wrong = ((backend.server.codeFor("79001112233")!!.toInt() + 1) % 100000).toString()

        // Completable.blockingGet returns the error instead of throwing it, or null when the call
        // completes.
        val error = repo.authenticate("79001112233", wrong).blockingGet()

        // A refused code surfaces as the HTTP 400 from retrofit, not as an AuthException, and no
        // account is stored.
        assertEquals(400, (error as HttpException).code())
        assertFalse(repo.isAuthorised.blockingGet())
    }

    @Test
    fun accountCallsWithoutSignInFailWithAuthException() {
        // test() collects the error without throwing, and single() asserts that exactly one was
        // emitted.
        val error = backend.subscriptions.getSubscription(102).test().errors().single()
        assertTrue(error is AuthException)
        assertTrue(backend.authRepository.currentUser.test().errors().single() is AuthException)
    }

    @Test
    fun signOutForgetsTheAccount() {
        backend.signIn("79001112233")
        // After removal, calls that need an account fail the same way as before any sign-in.
        backend.authRepository.removeCurrentUser().blockingAwait()
        assertFalse(backend.authRepository.isAuthorised.blockingGet())
        assertTrue(backend.pushTokens.registerPushToken("t").test().errors().single() is AuthException)
    }
}
