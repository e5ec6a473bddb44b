/*
 * Builds notifications and posts them through the system NotificationManager, taking the context
 * and config from Koin. On API 26 and above, every buildNotification call first registers a
 * channel for the given id, with a color and a name chosen per id. It then returns a builder
 * filled with the title, expandable text, small icon and auto-cancel. showNotification builds that
 * builder and posts it under an id, logging any failure instead of throwing it.
 */
package de.tallator.bibflirt.utils

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.graphics.Color
import android.os.Build

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import de.tallator.bibflirt.R
import de.tallator.bibflirt.models.ModelConfig

import org.koin.core.KoinComponent
import org.koin.core.inject
import timber.log.Timber

class Notifications : KoinComponent {

    val context: Context by inject()

    val defaultChannelId = "primary"

    private val manager: NotificationManager by lazy {
        // Looked up on first use; the !! turns a missing service into a NullPointerException at
        // that point.
        ContextCompat.getSystemService(context, NotificationManager::class.java)!!
    }

    private val config: ModelConfig by inject()

    fun buildNotification(channelId: String = defaultChannelId, title: String?, text: String?, importance: Int = NotificationManager.IMPORTANCE_HIGH): NotificationCompat.Builder {
        if (Build.VERSION.SDK_INT >= 26) {
            // "admin" gets yellow, "match" gets the app's pink, and every other id, including the
            // default "primary", gets green.
            val notificationChannelColor = when (channelId) {
                "admin" -> Color.YELLOW
                "match" -> ContextCompat.getColor(context, R.color.spotted_pink)
                else -> Color.GREEN
            }
            // The name is looked up in the config's push_channels map by channel id; a missing
            // entry falls back to the fallback_channel string.
            val notificationChannelName = config.push_channels[channelId] as String? ?: context.getString(R.string.fallback_channel)
            val channel = NotificationChannel(channelId, notificationChannelName, importance)
            channel.lightColor = notificationChannelColor
            channel.enableLights(true)
            channel.lockscreenVisibility = NotificationCompat.VISIBILITY_PUBLIC
            // Registering an id that already exists does not create a second channel, so the
            // importance passed on later calls does not override what was set first.
            manager.createNotificationChannel(channel)
        }

        val n = NotificationCompat.Builder(context, channelId)
        n.setContentTitle(title)
        n.setContentText(text)
        // BigTextStyle lets the same text expand past the single collapsed line.
        n.setStyle(NotificationCompat.BigTextStyle().bigText(text))
        n.setSmallIcon(R.drawable.ic_notification)
        n.setAutoCancel(true)

        return n
    }

    fun showNotification(id: Int, notification: NotificationCompat.Builder) {
        try {
            // Posting again with the same id replaces the notification already shown under that
            // id.
            manager.notify(id, notification.build())
        } catch (e: Exception) {
            Timber.e(e)
        }
    }
}
