/*
 * Checks the sign-in rules one at a time against a MockWebServer that logs every request as path
 * and body. The tests cover the phone mask and which numbers get sent, the resend countdown and
 * try_number, and the label and hint each auth type gets on the code screen. Time moves only when
 * the test idles the main looper, so the countdown runs without real waiting.
 */
package auth

import android.Manifest
import android.os.Looper
import android.telephony.TelephonyManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import app.authcode.PhoneAuthViewModel
import app.screens.Screen
import base.Navigator
import java.time.Duration
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.datapax.yaroslavl.R
import ru.lorririx.volga.model.auth.AuthResponse
import ru.lorririx.volga.ui.auth.AuthActivity
import start.AppStartTest.Companion.waitFor
import java.net.InetAddress
import java.util.Collections

/**
 * The rules sign-in rests on. The server here only records what the app sends: every code
 * request is answered (SMS, five digits) and every code refused.
 */
@RunWith(RobolectricTestRunner::class)
class SignInRulesTest {

    /**
     * Synchronized because the dispatcher adds entries from MockWebServer's threads while the test
     * reads them on the main thread.
     */
    private val sent = Collections.synchronizedList(mutableListOf<String>())
    private val server = MockWebServer()
    private val app = RuntimeEnvironment.getApplication()
    private val looper get() = shadowOf(Looper.getMainLooper())

    @Before
    fun setUp() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                sent += "${request.path} ${request.body.readUtf8()}"
                // Only a path ending in auth/register succeeds. Every other call, confirmation
                // included, gets 400, so no code is ever accepted.
                return if (request.path!!.endsWith("auth/register")) MockResponse().setBody("""{"code_length":5,"auth_type":"SMS"}""")
                else MockResponse().setResponseCode(400).setBody("""{"error":"wrong code"}""")
            }
        }
        server.start(InetAddress.getByName("127.0.0.1"), 18080)
    }

    @After
    fun tearDown() = server.shutdown()

    /**
     * Goes straight to the code screen with an AuthResponse built here, so no register request is
     * made and sent starts empty.
     */
    private fun openCodeScreen(authType: String): AuthActivity {
        val auth = Robolectric.buildActivity(AuthActivity::class.java).setup().get()
        Navigator.open(auth, Screen.ConfirmPhoneScreen("79123456789", AuthResponse(5, authType)))
        looper.idle()
        return auth
    }

    /**
     * null gives the plain resend label, and a time gives the counting one, as in
     * repeatText("00:29").
     */
    private fun repeatText(seconds: String?) =
        if (seconds == null) app.getString(R.string.sms_repeat_btn) else app.getString(R.string.sms_repeat_arg_btn, seconds)

    @Test
    fun leadingEightIsDroppedAndOnlyACompleteNumberIsSent() {
        val auth = Robolectric.buildActivity(AuthActivity::class.java).setup().get()
        val phone = auth.findViewById<EditText>(R.id.phoneText)
        typeInto(phone, "8912345")
        // The leading 8 is dropped: seven keys leave six digits after +7.
        assertEquals("+7 912 345-", phone.text.toString())
        auth.findViewById<Button>(R.id.requestCodeButton).performClick()
        looper.idle()
        assertNotNull(auth.supportFragmentManager.findFragmentByTag(PhoneAuthViewModel.WRONG_PHONE_TAG))
        // An incomplete number shows the wrong-phone dialog and sends nothing.
        assertTrue(sent.isEmpty())

        typeInto(phone, "67891")
        // Five more keys would make eleven digits, but the field keeps ten after +7, so the final
        // 1 is cut off.
        assertEquals("+7 912 345-67-89", phone.text.toString())
        auth.findViewById<Button>(R.id.requestCodeButton).performClick()
        val request = waitFor { sent.firstOrNull() }
        // The first code request for a number carries try_number 0.
        assertTrue(request, request.contains("\"phone\":\"79123456789\"") && request.contains("\"try_number\":0"))
    }

    @Test
    fun countdownRunsFrom30To0AndResendRestartsItAt60WithAttempt1() {
        val auth = openCodeScreen(AuthResponse.SMS)
        val resend = auth.findViewById<TextView>(R.id.repeatSmsBtn)
        assertEquals(repeatText("00:30"), resend.text.toString())
        // The first countdown starts at 30 seconds with the button disabled.
        assertFalse(resend.isEnabled)
        looper.idleFor(Duration.ofSeconds(1))
        assertEquals(repeatText("00:29"), resend.text.toString())
        looper.idleFor(Duration.ofSeconds(29))
        assertEquals(repeatText(null), resend.text.toString())
        assertTrue(resend.isEnabled)
        looper.idleFor(Duration.ofSeconds(5))
        // Five seconds past zero the plain label remains, so the countdown does not restart by
        // itself.
        assertEquals(repeatText(null), resend.text.toString())

        resend.performClick()
        waitFor { resend.text.toString().takeIf { it == repeatText("01:00") } }
        // A resend restarts the countdown at 60 seconds. It is the only request, because
        // openCodeScreen sent none, and it carries try_number 1.
        assertTrue(sent.single().contains("\"try_number\":1"))
    }

    @Test
    fun flashCallHintsAndTheCallingNumberGivesTheCode() {
        // Granted before the code screen opens, so the call below meets no permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG)
        val auth = openCodeScreen(AuthResponse.FLASH_CALL)
        assertEquals(app.getString(R.string.flash_call_label), auth.findViewById<TextView>(R.id.codeLabel).text.toString())
        assertEquals(app.getString(R.string.flash_call_hint), auth.findViewById<EditText>(R.id.codeText).hint.toString())

        shadowOf(app.getSystemService(TelephonyManager::class.java))
            .setCallState(TelephonyManager.CALL_STATE_RINGING, "+79161234567")
        val confirm = waitFor { sent.firstOrNull { it.contains("auth/confirm") } }
        // The code is the calling number's last four digits: +79161234567 gives 4567.
        assertTrue(confirm, confirm.contains("\"code\":\"4567\""))
    }

    @Test
    fun pushCodesGetTheSmsHints() {
        val auth = openCodeScreen(AuthResponse.PUSH)
        // PUSH gets the same label and hint as SMS.
        assertEquals(app.getString(R.string.sms_code_label), auth.findViewById<TextView>(R.id.codeLabel).text.toString())
        assertEquals(app.getString(R.string.sms_code_hint), auth.findViewById<EditText>(R.id.codeText).hint.toString())
    }
}
