/*
 * Walks one full sign-in through the real activities against a BackendServer, reading the issued
 * code back from the server to confirm it. typeInto is shared with the other sign-in tests and
 * fills fields key by key, so the phone mask reacts as it would to typing.
 */
package auth

import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import app.authcode.AuthCodeFragment
import app.authcode.PhoneAuthViewModel
import backend.BackendServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import ru.datapax.yaroslavl.R
import ru.lorririx.volga.ui.auth.AuthActivity
import ru.lorririx.volga.ui.root.RootActivity
import ru.lorririx.volga.ui.splash.SplashActivity
import start.AppStartTest.Companion.waitFor

/** Types [text] into [field] a character at a time, where the cursor is, as a keyboard does. */
fun typeInto(field: EditText, text: String) = text.forEach {
    // selectionEnd is negative when the field has no cursor; each character then goes to the end.
    field.text.insert(if (field.selectionEnd < 0) field.length() else field.selectionEnd, it.toString())
}

/**
 * Signing in as a user does: the launcher opens sign-in, a short number is refused, a full one
 * gets a code from the stand-in server, a wrong code is refused and the right one opens the root.
 */
@RunWith(RobolectricTestRunner::class)
class SignInTest {

    private val server = BackendServer()

    @Before
    fun setUp() = server.start()

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun signsInWithTheCodeTheServerSent() {
        val app = RuntimeEnvironment.getApplication()
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        // Sign-in is built from the intent the splash started, so it opens as it would from the
        // launcher.
        val auth = Robolectric.buildActivity(AuthActivity::class.java, waitFor { shadowOf(app).nextStartedActivity })
            .setup().get()
        val phone = auth.findViewById<EditText>(R.id.phoneText)
        // Not a release build, so the phone screen offers the dev settings.
        assertEquals(View.VISIBLE, auth.findViewById<View>(R.id.devSettingsLayout).visibility)

        typeInto(phone, "912345")
        auth.findViewById<Button>(R.id.requestCodeButton).performClick()
        // Idling the main looper lets the wrong-phone dialog fragment be added before the test
        // looks it up.
        shadowOf(Looper.getMainLooper()).idle()
        assertNotNull(auth.supportFragmentManager.findFragmentByTag(PhoneAuthViewModel.WRONG_PHONE_TAG))

        // Appended to the six digits already typed, giving 9123456789, which the server keys as
        // 79123456789.
        typeInto(phone, "6789")
        auth.findViewById<Button>(R.id.requestCodeButton).performClick()
        waitFor { auth.supportFragmentManager.findFragmentById(R.id.container) as? AuthCodeFragment }
        // The code the server issued for this number, read back so it can be typed in.
        val code = server.codeFor("79123456789")!!
        val codeText = auth.findViewById<EditText>(R.id.codeText)

        codeText.setText("00000")
        auth.findViewById<Button>(R.id.confirmBtn).performClick()
        waitFor { ShadowToast.getLatestToast() }
        // A refused code leaves the server's code unchanged, so the same code still works below.
        assertEquals(code, server.codeFor("79123456789"))

        codeText.setText(code)
        auth.findViewById<Button>(R.id.confirmBtn).performClick()
        val next = waitFor { shadowOf(app).nextStartedActivity }
        assertEquals(RootActivity::class.java.name, next.component?.className)
        assertTrue(auth.isFinishing)
    }
}
