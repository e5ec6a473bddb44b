/*
 * Creates the fragment's Pusher client once, connects it, and reacts to connect and disconnect
 * events. The invoke call builds an HTTP authorizer that posts the profile id to the backend's
 * pusher auth endpoint with a freshly refreshed access token. It enables encryption and can point
 * the client at a host taken from system properties. The nested listener subscribes to the
 * presence channel on connect and marks the user offline on disconnect. It does nothing once the
 * fragment is detached, inactive or has no client.
 */
package app.chat

import app.api.BaseWebservice
import app.core.BaseUrlProvider
import app.core.isActiveFragment
import logging.AppLog
import com.pusher.client.Pusher
import com.pusher.client.PusherOptions
import com.pusher.client.connection.ConnectionEventListener
import com.pusher.client.connection.ConnectionState
import com.pusher.client.connection.ConnectionStateChange
import com.pusher.client.util.HttpAuthorizer
import com.pusher.client.util.UrlEncodedConnectionFactory
import de.tallator.bibflirt.ui.chat.ChatActivity
import de.tallator.bibflirt.ui.chat.ChatFragment

class ChatPusherInitCoroutine(private val fragment: ChatFragment) {

    suspend operator fun invoke() {

        // Repeated calls do nothing while a client is set; a new client is built and connected
        // only when the field is null.
        if (fragment.pusherClient == null) {
            val config = fragment.config
            val pusherKey = config.pusher.component3()
            val body = UrlEncodedConnectionFactory(mapOf("id" to fragment.profile.id.toString()))
            val authorizer = HttpAuthorizer(
                BaseUrlProvider.getBaseUrl().toString() + "api2/pusher/auth?access_token=" + BaseWebservice(fragment.requireContext().applicationContext).refreshAccessToken().access_token, body
            )
            val options = PusherOptions().setAuthorizer(authorizer).setEncrypted(true)
            // When the bibflirt.pusher.host property is set, the client uses that host over plain
            // WebSocket on bibflirt.pusher.port, which defaults to 80.
            System.getProperty("bibflirt.pusher.host")?.let { options.setHost(it).setWsPort(Integer.getInteger("bibflirt.pusher.port", 80)).setUseTLS(false) }
            fragment.pusherClient = Pusher(pusherKey, options)
            // Only CONNECTED and DISCONNECTED changes are delivered to the listener.
            fragment.pusherClient!!.connect(
                ChatPusherConnectionListener(fragment),
                ConnectionState.CONNECTED,
                ConnectionState.DISCONNECTED
            )
        }
    }


    class ChatPusherConnectionListener(private val fragment: ChatFragment) : ConnectionEventListener {

        override fun onConnectionStateChange(change: ConnectionStateChange) {
            val activity = fragment.activity as ChatActivity?
            if (activity == null || !fragment.isActiveFragment || fragment.pusherClient == null) return
            when (change.currentState) {
                ConnectionState.CONNECTED -> try {
                    fragment.subscribeToPresenceChannel(activity)
                } catch (ex: IllegalArgumentException) {
                    // A rejected subscription is logged instead of being thrown out of the
                    // connection callback.
                    AppLog.error(null, ex)
                }

                ConnectionState.DISCONNECTED -> activity.userStatus = "offline"
                else -> {}
            }
        }

        override fun onError(message: String, code: String?, e: Exception?) {
            // Only the exception is logged, and e may be null; message and code are dropped.
            AppLog.error(null, e)
        }
    }

}
