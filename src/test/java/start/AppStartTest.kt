/*
 * Boots the app the way the platform does, under Robolectric with the local server running, and
 * prints the sign-in screen the launcher leads to. The companion's waitFor and printScreen are
 * shared with other tests; waitFor is how these tests wait for work the app does off the test
 * thread.
 */
package start

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import backend.BackendServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.lorririx.volga.App
import ru.lorririx.volga.ui.auth.AuthActivity
import ru.lorririx.volga.ui.splash.SplashActivity

/**
 * Starts the app as the system does (App, then the manifest's launcher activity) against the
 * backend stand-in, opens the screen the launcher asks for and prints what it shows.
 * Also the README's start command: mvn -B -q test -Dtest=AppStartTest
 */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    private val server = BackendServer()

    @Before
    fun setUp() {
        server.start()
    }

    @After
    fun tearDown() {
        server.shutdown()
    }

    @Test
    fun launcherOpensSignInWhenSignedOut() {
        val app = RuntimeEnvironment.getApplication() as App
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        // The splash screen starts its next screen asynchronously, so the test polls until an
        // intent has been started.
        val next = waitFor { shadowOf(app).nextStartedActivity }
        assertEquals(AuthActivity::class.java.name, next.component?.className)

        val screen = Robolectric.buildActivity(AuthActivity::class.java, next).setup().get()
        // Runs what the screen posted during setup before its texts are printed.
        shadowOf(Looper.getMainLooper()).idle()
        printScreen(screen)
    }

    companion object {
        /**
         * Idles the main looper and then asks probe: a non-null answer ends the wait, and null
         * means try again after 20 ms. The probe runs at least once even with timeoutMs 0, and
         * past the default 10 000 ms check throws IllegalStateException "timed out".
         */
        fun <T> waitFor(timeoutMs: Long = 10_000, probe: () -> T?): T {
            val end = System.currentTimeMillis() + timeoutMs
            while (true) {
                shadowOf(Looper.getMainLooper()).idle()
                probe()?.let { return it }
                check(System.currentTimeMillis() < end) { "timed out" }
                Thread.sleep(20)
            }
        }

        /**
         * Prints the activity's name and the texts of its visible views, one a line.
         */
        fun printScreen(activity: Activity) {
            println("Screen: ${activity.javaClass.simpleName}")
            fun walk(view: View) {
                // An invisible view is skipped together with all its children, even visible ones.
                if (view.visibility != View.VISIBLE) return
                if (view is TextView) {
                    // Empty text falls back to the hint, so empty input fields still print.
                    val text = view.text?.toString().orEmpty().ifEmpty { view.hint?.toString().orEmpty() }
                    if (text.isNotBlank()) println("  ${view.javaClass.simpleName}: $text")
                }
                if (view is ViewGroup) (0 until view.childCount).forEach { walk(view.getChildAt(it)) }
            }
            walk(activity.window.decorView)
        }
    }
}
