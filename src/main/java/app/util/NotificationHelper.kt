/*
 * Sets up notification channels and builders, then posts the built notifications.
 * createNotificationChannel2 registers the channel on Android O and later and returns a builder
 * bound to that channel id. showNotification builds and posts it, logging any failure instead of
 * throwing. The notification manager is looked up lazily, without locking, on first use.
 */
package app.util

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.graphics.Color
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import de.tallator.bibflirt.R
import de.tallator.bibflirt.models.ModelConfig
import timber.log.Timber

class NotificationHelper {
    private val notificationManager by lazy(LazyThreadSafetyMode.NONE) {
        AppContext.getSystemService("notification") as NotificationManager
    }

    fun createNotificationChannel2(config: ModelConfig, channelId: String = "primary", title: String?,
                                   text: String?, importance: Int = NotificationManager.IMPORTANCE_HIGH
    ): NotificationCompat.Builder {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel: NotificationChannel

            // Channel "match" gets the app's pink, "admin" yellow, and any other id green.
            val ledColor =
                    if (channelId == "match") ContextCompat.getColor(AppContext.get(), R.color.spotted_pink)
                    else if (channelId == "admin") Color.YELLOW else Color.GREEN
            // Name comes from the config's channel map, falling back to a string resource when the
            // id is absent.
            val channelName = config.push_channels[channelId] ?: AppContext.get().resources.getText(R.string.fallback_channel)
            notificationChannel = NotificationChannel(channelId, channelName, importance)
            notificationChannel.lightColor = ledColor
            notificationChannel.enableLights(true)
            notificationChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            notificationManager.createNotificationChannel(notificationChannel)
        }
        return NotificationCompat.Builder(AppContext.get(), channelId).apply {
            setContentTitle(title)
            setContentText(text)
            // Big-text style lets long text expand instead of being cut to one line.
            setStyle(NotificationCompat.BigTextStyle().bigText(text))
            setSmallIcon(R.drawable.ic_notification)
            // Tapping the notification dismisses it.
            setAutoCancel(true)
        }
    }

    fun showNotification(id: Int, builder: NotificationCompat.Builder) {
        try {
            notificationManager.notify(id, builder.build())
        } catch (e: Exception) {
            Timber.d(e)
        }
    }
}
