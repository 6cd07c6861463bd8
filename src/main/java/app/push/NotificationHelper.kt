/*
 * Posts high-priority notifications that open a given PendingIntent. show first registers the
 * channel on API 26+, then builds the notification through buildNotification and posts it under a
 * random id. Because ids are random, separate calls normally add new notifications instead of
 * replacing earlier ones.
 */
package app.push

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import java.util.Random
import javax.inject.Inject
import ru.datapax.yaroslavl.R

class NotificationHelper @Inject constructor(private val context: Context) {

    private fun buildNotification(
        title: String?,
        text: String?,
        intent: PendingIntent
    ) = NotificationCompat.Builder(context).apply {
        setSmallIcon(R.drawable.ic_notification)
        color = ContextCompat.getColor(context, R.color.notification)
        setContentTitle(title)
        setContentText(text)
        setAutoCancel(true)
        // BigTextStyle lets long text expand past the single line that setContentText shows when
        // collapsed.
        setStyle(NotificationCompat.BigTextStyle().bigText(text))
        setContentIntent(intent)
        priority = NotificationCompat.PRIORITY_HIGH
        // Channel ids only exist from API 26; this id must match the one createChannel registers.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setChannelId(context.getString(R.string.notification_channel_id))
        }
    }

    fun show(
        title: String?,
        text: String?,
        pendingIntent: PendingIntent
    ) {

        // Ids are not tracked, so if two calls draw the same id, the later notification replaces
        // the earlier one.
        fun getNotificationId() = Math.abs(Random().nextInt())

        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Must run before notify so that the channel named in the builder exists on API 26+.
        createChannel(notificationManager)
        notificationManager.notify(getNotificationId(), buildNotification(title, text, pendingIntent).build())
    }

    /**
     * The channel the notifications are posted to; creating an existing one changes nothing.
     */
    private fun createChannel(manager: NotificationManager) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(NotificationChannel(
                context.getString(R.string.notification_channel_id),
                context.getString(R.string.notification_channel_name),
                NotificationManager.IMPORTANCE_HIGH
            ))
        }
    }
}
