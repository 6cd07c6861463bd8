/*
 * Shows a system notification for every push and always lets the chain continue. A push with a
 * notification part uses its title and body and opens the splash screen. A data-only push takes
 * title, body and screen from the data map and opens the resolved screen; it also emits a
 * ScreenEvent when a screen key is present. Both paths build one-shot pending intents through the
 * same flag helper.
 */
package app.push2

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import app.auth.PushInteractor
import app.push.DocumentTypeResolver
import app.push.NotificationHelper
import com.google.firebase.messaging.RemoteMessage
import ru.lorririx.volga.model.PushEvent
import ru.lorririx.volga.ui.root.RootActivity
import ru.lorririx.volga.ui.splash.SplashActivity
import java.util.Random

class NotificationPushHandler(
    private val context: Context,
    private val notificationHelper: NotificationHelper,
    private val pushInteractor: PushInteractor
) : PushHandler {

    companion object {
        private const val FCM_BODY = "body"
        private const val FCM_TITLE = "title"
        private const val FCM_SCREEN = "screen"
    }

    /**
     * Screens the resolver does not recognise, including null, fall back to opening the splash
     * screen. Each notification's intent has a request code of its own, so a later push neither
     * takes over nor uses up an earlier one's.
     */
    private fun createContentIntent(screen: String?): PendingIntent {
        val resolvedScreen = DocumentTypeResolver().screenFor(screen)

        return if (resolvedScreen != null) {
            val intent = Intent(context, RootActivity::class.java)
            // CLEAR_TOP finishes activities above an existing RootActivity in the task instead of
            // stacking a new copy on top.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.putExtras(RootActivity.createArgs(resolvedScreen))

            PendingIntent.getActivity(context, Random().nextInt(), intent, getPendingIntentFlags())
        } else {
            createSplashIntent()
        }
    }

    private fun getPendingIntentFlags(): Int {
        return when {
            // FLAG_IMMUTABLE only exists from API 23, so older versions get ONE_SHOT alone; either
            // way each intent can be sent once.
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.M -> PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_ONE_SHOT
            else -> PendingIntent.FLAG_ONE_SHOT
        }
    }

    private fun createSplashIntent(): PendingIntent {
        val splashIntent = Intent(context, SplashActivity::class.java)
        splashIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        return PendingIntent.getActivity(context, Random().nextInt(), splashIntent, getPendingIntentFlags())
    }

    override fun handle(remoteMessage: RemoteMessage): Boolean {
        // The notification part wins even if a data map is also present; its screen key is then
        // ignored and no ScreenEvent is sent.
        if (remoteMessage.notification != null) {
            remoteMessage.notification?.let {
                notificationHelper.show(
                    it.title,
                    it.body,
                    createSplashIntent()
                )
            }
        } else {
            val data = remoteMessage.data
            val screen = data[FCM_SCREEN]

            notificationHelper.show(
                data[FCM_TITLE],
                data[FCM_BODY],
                createContentIntent(screen)
            )
            if (screen != null) {
                pushInteractor.sendEvent(PushEvent.ScreenEvent(screen)).subscribe()
            }
        }

        return true
    }
}
