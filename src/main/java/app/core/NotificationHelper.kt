/*
 * Builds and posts notifications through a NotificationManager fetched on first use. On API 26 and
 * above, buildNotification first registers the channel named by channelId, titled from
 * config.push_channels or a fallback string and lit in a color picked per channel id. It then
 * returns a builder with the title, expandable text, small icon and auto-cancel set. Callers can
 * adjust that builder before passing it with an id to showNotification, which posts it and logs
 * any exception instead of throwing.
 */
package app.core

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.graphics.Color
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import de.tallator.bibflirt.R
import de.tallator.bibflirt.models.ModelConfig
import logging.AppLog

class NotificationHelper {

    private val notificationManager by lazy(NotificationManagerInitializer)

    fun buildNotification(config: ModelConfig, channelId: String = "primary", title: String?, text: String?, importance: Int = NotificationManager.IMPORTANCE_HIGH): NotificationCompat.Builder {
        // Channels exist only from API 26, so older versions skip straight to the builder and
        // ignore channelId.
        if (Build.VERSION.SDK_INT >= 26) {
            val application = AppContextHolder.application
            val color = kotlin.run {
                when (channelId) {
                    "match" -> ContextCompat.getColor(application, R.color.spotted_pink)
                    "admin" -> Color.YELLOW
                    else -> Color.GREEN
                }
            }
            val androidChannel = NotificationChannel(
                channelId, config.push_channels[channelId]
                    ?: application.resources.getText(R.string.fallback_channel),
                importance
            )
            androidChannel.lightColor = color
            androidChannel.enableLights(true)
            androidChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            notificationManager.createNotificationChannel(androidChannel)
        }
        val builder = NotificationCompat.Builder(AppContextHolder.application, channelId)
        builder.setContentTitle(title)
        builder.setContentText(text)
        // The collapsed view shows the content text, and BigTextStyle shows the full text when
        // expanded.
        val style = NotificationCompat.BigTextStyle()
        style.bigText(text)
        builder.setStyle(style)
        builder.setSmallIcon(R.drawable.ic_notification)
        builder.setAutoCancel(true)
        return builder
    }

    fun showNotification(id: Int, builder: NotificationCompat.Builder) {
        try {
            notificationManager.notify(id, builder.build())
        } catch (e: Exception) {
            AppLog.e(null, e)
        }
    }

    /**
     * Runs on the first use of notificationManager, so AppContextHolder.application must already
     * be set by then.
     */
    private object NotificationManagerInitializer : Function0<NotificationManager> {
        override fun invoke(): NotificationManager {
            return AppContextHolder.application.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        }
    }
}
