/*
 * Drives a whole flash-call sign-in through the activities under Robolectric, against a
 * BackendServer whose data turns flash calls on. The first pass signs in with the server's code
 * typed by hand and waits until the config is stored locally. The second pass reopens sign-in,
 * accepts the tutorial and grants both phone permissions. It then checks that a ring from a wrong
 * number leaves the code screen up, while a ring from the right one signs in.
 */
package auth

import android.Manifest
import android.content.DialogInterface
import android.os.Looper
import android.telephony.TelephonyManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.authcode.AuthCodeFragment
import app.repo.AccountRepository
import app.repo.PreferencesStorage
import backend.BackendServer
import com.google.gson.JsonParser
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import ru.datapax.yaroslavl.R
import ru.lorririx.volga.ui.auth.AuthActivity
import ru.lorririx.volga.ui.root.RootActivity
import ru.lorririx.volga.ui.splash.SplashActivity
import start.AppStartTest.Companion.waitFor
import util.ResourceManager

/**
 * Signing in by call, with flash calls on in the stand-in's config: the first sign-in types the
 * calling number's last four digits; once the root screen has fetched the config, the phone screen
 * offers the call and its permissions, and a ringing call gives the code.
 */
@RunWith(RobolectricTestRunner::class)
class SignInByCallTest {

    private val app = RuntimeEnvironment.getApplication()
    private val phone = "79123456789"
    /**
     * Each test instance copies the server's data file to a temp file with
     * config.flash_call_enabled set to the string "true", leaving the shared file unchanged.
     */
    private val server = BackendServer(dataFile = File.createTempFile("transit", ".json").apply {
        deleteOnExit()
        writeText(JsonParser.parseString(BackendServer.findDataFile().readText()).asJsonObject
            .apply { getAsJsonObject("config").addProperty("flash_call_enabled", "true") }.toString())
    })

    @Before
    fun setUp() = server.start()

    @After
    fun tearDown() = server.shutdown()

    /**
     * Returns the code fragment once it sits in the container, so the caller can later check
     * whether it is still resumed.
     */
    private fun requestCode(auth: AuthActivity): AuthCodeFragment {
        auth.findViewById<Button>(R.id.requestCodeButton).performClick()
        return waitFor { auth.supportFragmentManager.findFragmentById(R.id.container) as? AuthCodeFragment }
    }

    /** A flash call: it rings from [number] and hangs up. */
    private fun ring(number: String) = shadowOf(app.getSystemService(TelephonyManager::class.java)).run {
        setCallState(TelephonyManager.CALL_STATE_RINGING, number)
        setCallState(TelephonyManager.CALL_STATE_IDLE, null)
    }

    @Test
    fun theCallingNumberSignsInAndAnotherIsRefused() {
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        // The intent the splash starts is kept and reused below to open sign-in a second time.
        val signIn = waitFor { shadowOf(app).nextStartedActivity }
        var auth = Robolectric.buildActivity(AuthActivity::class.java, signIn).setup().get()
        // drop(1) types the ten digits after the leading 7, since the phone field already shows
        // +7.
        typeInto(auth.findViewById(R.id.phoneText), phone.drop(1))
        requestCode(auth)
        assertEquals(app.getString(R.string.flash_call_label), auth.findViewById<TextView>(R.id.codeLabel).text.toString())
        // No phone permissions are granted yet, so the code is typed by hand.
        auth.findViewById<EditText>(R.id.codeText).setText(server.codeFor(phone))
        auth.findViewById<Button>(R.id.confirmBtn).performClick()
        val root = waitFor { shadowOf(app).nextStartedActivity }
        assertEquals(RootActivity::class.java.name, root.component?.className)
        Robolectric.buildActivity(RootActivity::class.java, root).setup()
        val config = AccountRepository.LocalConfigSource(PreferencesStorage(app), ResourceManager(app))
        // Polls local storage until flashCallEnabled reads "true", which shows the root screen has
        // saved the fetched config.
        waitFor { config.readAppConfig().flashCallEnabled.takeIf { it == "true" } }

        // The config now offers the call: its text, the tutorial, and its OK asks for the permissions.
        auth = Robolectric.buildActivity(AuthActivity::class.java, signIn).setup().get()
        assertEquals(app.getString(R.string.phone_flash_call_description_label),
            auth.findViewById<TextView>(R.id.phoneLabel).text.toString())
        val tutorial = waitFor { ShadowDialog.getLatestDialog() as? AlertDialog }
        // The collections run while the dialog is open, so the click below goes to a handler that
        // has outlived them.
        repeat(3) { System.gc() } // the user reads the tutorial for a while
        tutorial.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val asked = waitFor { shadowOf(auth).lastRequestedPermission }
        // The tutorial's OK leads to one request for both permissions, in this order.
        assertEquals(listOf(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG), asked.requestedPermissions.toList())
        shadowOf(app).grantPermissions(*asked.requestedPermissions)
        // Emptying the queue means the nextStartedActivity read at the end can only be what the
        // second sign-in starts.
        shadowOf(app).clearNextStartedActivities()

        typeInto(auth.findViewById(R.id.phoneText), phone.drop(1))
        val codeScreen = requestCode(auth)
        // Rings from a number one above the code. For code 1234 that is +79000001235; 9999 wraps
        // to +79000000000, and %04d keeps four digits.
        ring("+7900000%04d".format((server.codeFor(phone)!!.toInt() + 1) % 10000))
        // A wrong number shows a toast but neither finishes sign-in nor leaves the code screen.
        waitFor { ShadowToast.getLatestToast() }
        assertFalse(auth.isFinishing)
        assertTrue(codeScreen.isResumed)

        // The listener heard its one number; a new code request signs in by the right call.
        auth.onBackPressedDispatcher.onBackPressed()
        // Running the main looper pops the code screen before a new code is requested.
        shadowOf(Looper.getMainLooper()).idle()
        requestCode(auth)
        // The last four digits of this number are the code itself.
        ring("+7900000" + server.codeFor(phone))
        assertEquals(RootActivity::class.java.name, waitFor { shadowOf(app).nextStartedActivity }.component?.className)
        assertTrue(auth.isFinishing)
    }
}
