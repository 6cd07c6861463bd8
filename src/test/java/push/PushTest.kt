/*
 * Feeds pushes to PushService the way the messaging library would, then checks their effects.
 * These are the notifications posted and where their intents lead, a code push completing sign-in
 * on the open code screen, the order of PushDispatcher's handlers, and the push token reaching the
 * server. Each test gets its own BackendServer, started before it and shut down after, and reads
 * notifications from Robolectric's shadow NotificationManager.
 */
package push

import android.app.Notification
import android.app.NotificationManager
import android.os.Looper
import android.widget.Button
import android.widget.EditText
import androidx.core.os.bundleOf
import app.auth.PushInteractor
import app.authcode.AuthCodeFragment
import app.push.NotificationHelper
import app.push.PushEventBus
import app.push2.PushDispatcher
import app.screens.Screen
import auth.typeInto
import backend.BackendServer
import com.google.firebase.messaging.RemoteMessage
import java.time.Duration
import kotlin.concurrent.thread
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.datapax.yaroslavl.R
import ru.lorririx.volga.model.PushEvent
import ru.lorririx.volga.services.push.PushService
import ru.lorririx.volga.ui.auth.AuthActivity
import ru.lorririx.volga.ui.root.RootActivity
import ru.lorririx.volga.ui.splash.SplashActivity
import start.AppStartTest.Companion.waitFor
import util.ResourceManager

/**
 * Pushes delivered as Firebase delivers them: by calling the app's messaging service.
 */
@RunWith(RobolectricTestRunner::class)
class PushTest {

    /**
     * JUnit makes a new instance for each test, so each test starts with a server holding no
     * users, codes or tokens.
     */
    private val server = BackendServer()
    private val app = RuntimeEnvironment.getApplication()
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    @Before
    fun setUp() = server.start()

    @After
    fun tearDown() = server.shutdown()

    /**
     * Each call creates a new service instance, so state shared between calls must live outside
     * one service.
     */
    private fun service() = Robolectric.buildService(PushService::class.java).create().get()

    /**
     * gcm.n.-prefixed keys are where RemoteMessage reads a notification's title and body, so this
     * push names no screen.
     */
    private fun notificationPush(body: String) =
        RemoteMessage(bundleOf("gcm.n.e" to "1", "gcm.n.title" to "Volga", "gcm.n.body" to body))

    private fun dataPush(screen: String) = RemoteMessage(bundleOf("title" to "Volga", "body" to "Passes", "screen" to screen))

    @Test
    fun dataPushOpensTheScreenItNamesAndANotificationPushTheSplash() {
        // Delivered as Firebase delivers it: its service handles the received intent on a worker thread
        // (handleIntent, named zzc in this release).
        val received = dataPush("SCHOOL_PASSES").toIntent().setAction("com.google.android.c2dm.intent.RECEIVE")
        // join makes the notification posted before it is read.
        service().let { thread { it.zzc(received) }.join() }
        val school = notifications.single()
        assertEquals("Passes", school.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        val intent = shadowOf(school.contentIntent).savedIntent
        assertEquals(RootActivity::class.java.name, intent.component?.className)
        // The screen is found by value among the extras; the key is not assumed.
        assertTrue(intent.extras!!.keySet().any { intent.extras!!.get(it) == Screen.SchoolPassScreen })
        assertNotNull(app.getSystemService(NotificationManager::class.java)
            .getNotificationChannel(app.getString(R.string.notification_channel_id)))

        // A second push for the screen: each notification still opens it after the other was tapped.
        service().onMessageReceived(dataPush("SCHOOL_PHOTO"))
        val photo = notifications.first { it != school }
        // send throws CanceledException for a cancelled PendingIntent, so both succeeding shows
        // the second notification left the first's intent usable.
        school.contentIntent.send()
        photo.contentIntent.send()

        service().onMessageReceived(notificationPush("News"))
        val news = notifications.first { it != school && it != photo }
        // A push naming no screen leads to the splash screen.
        assertEquals(SplashActivity::class.java.name, shadowOf(news.contentIntent).savedIntent.component?.className)
    }

    @Test
    fun codePushFillsTheOpenCodeScreenAndSignsIn() {
        val auth = Robolectric.buildActivity(AuthActivity::class.java).setup().get()
        typeInto(auth.findViewById(R.id.phoneText), "9123456789")
        auth.findViewById<Button>(R.id.requestCodeButton).performClick()
        waitFor { auth.supportFragmentManager.findFragmentById(R.id.container) as? AuthCodeFragment }
        Thread.sleep(1000) // the code screen takes pushes from 0.8 s after it opens
        // The server keys codes by the eleven-digit number, hence the leading 7; !! fails if the
        // request never reached it.
        val code = server.codeFor("79123456789")!!

        service().onMessageReceived(notificationPush("Code $code"))
        waitFor { auth.findViewById<EditText>(R.id.codeText).text.toString().takeIf { it == code } }
        // Advances the main looper clock so work the screen delays after filling the code can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        waitFor { auth.isFinishing.takeIf { it } }
        // The server drops a code once confirmed, so null shows the pushed code was confirmed.
        assertNull(server.codeFor("79123456789"))
    }

    @Test
    fun handlersRunInOrderUntilOneTakesThePush() {
        val service = service()
        val bus = PushEventBus()
        val events = bus.observe().test()
        val codes = service.interactor.getPushAuthCode().test()
        val dispatcher = PushDispatcher(app, NotificationHelper(app), ResourceManager(app), PushInteractor(service.interactor, bus))

        // Only this code is recorded. Although the text mentions a balance, no balance event
        // follows, because the first handler that takes a push ends the chain.
        dispatcher.dispatch(notificationPush("Code 12345, balance updated"))
        // It differs in letter case and digit count and is not taken as a code; the balance
        // handler takes it and gives the first event.
        dispatcher.dispatch(notificationPush("code 1234, balance updated"))
        dispatcher.dispatch(notificationPush("Trip paid"))
        dispatcher.dispatch(dataPush("NEWS"))
        shadowOf(Looper.getMainLooper()).idle()

        // Each of the four pushes posts a notification, whichever handler takes it.
        assertEquals(4, notifications.size)
        codes.assertValuesOnly("12345")
        assertEquals(PushEvent.UpdateBalanceEvent, events.values()[0])
        assertEquals("NEWS", (events.values()[1] as PushEvent.ScreenEvent).screen)
        assertEquals(2, events.valueCount())
    }

    @Test
    fun newTokenReachesTheServer() {
        val interactor = service().interactor
        // Sent before sign-in. The server takes push-token only from an authorised user, so
        // token-0 can reach it only once the sign-in below succeeds.
        service().onNewToken("token-0")
        interactor.requestCode("79123456789", 0).blockingFirst()
        interactor.authenticate("79123456789", server.codeFor("79123456789")!!).blockingGet()
        assertEquals("token-0", server.pushTokenOf("79123456789"))

        service().onNewToken("token-1")
        // The new token is sent asynchronously, so the test waits until the server holds something
        // other than token-0.
        assertEquals("token-1", waitFor { server.pushTokenOf("79123456789")?.takeIf { it != "token-0" } })
    }
}
