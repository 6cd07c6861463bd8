/*
 * Runs each incoming push through a fixed chain of handlers in order, stopping at the first that
 * returns false.
 */
package app.push2

import android.content.Context
import app.auth.PushInteractor
import app.push.NotificationHelper
import util.ResourceManager
import com.google.firebase.messaging.RemoteMessage
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class PushDispatcher @Inject constructor(
    context: Context,
    notificationHelper: NotificationHelper,
    resourceManager: ResourceManager,
    pushInteractor: PushInteractor
) {

    /**
     * Order matters: the notification handler always returns true, so every push is shown first,
     * and a matched auth code then skips the balance handler.
     */
    private val handlers = listOf(
        NotificationPushHandler(
            context,
            notificationHelper,
            pushInteractor
        ),
        AuthCodePushHandler(resourceManager, pushInteractor),
        BalancePushHandler(resourceManager, pushInteractor)
    )

    fun dispatch(remoteMessage: RemoteMessage) {
        for (handler in handlers) {
            if (!handler.handle(remoteMessage)) break
        }
    }
}
