/*
 * Reacts to Pusher connection state changes by making sure the current user's two channels are
 * subscribed on PusherState.pusherClient. For PusherState.id it looks up the presence channel
 * "presence-<id>" and the private channel "private-<id>". It subscribes each one only when it is
 * missing or not subscribed, and stores them in PusherState.connectionListener and
 * PusherState.channelListener. Nothing happens while PusherState.pusherClient is null, and errors
 * are only logged.
 */
package api

import kotlin.random.Random
import timber.log.Timber

class PusherConnectionListener : com.pusher.client.connection.ConnectionEventListener {
    override fun onConnectionStateChange(change: com.pusher.client.connection.ConnectionStateChange) {
        Timber.d(
            "debug_pusher initConnectionPusher onConnectionStateChange prev:%s, current:%s",
            change.previousState,
            change.currentState
        )
        if (PusherState.pusherClient != null) {
            val id = PusherState.id
            val priv = "private-$id"
            val pres = "presence-$id"
            // The lookup result replaces the stored value first. A failed subscribe therefore
            // leaves it null or unsubscribed, and the next state change tries again.
            PusherState.connectionListener = PusherState.pusherClient!!.getPresenceChannel(pres)
            if (PusherState.connectionListener == null || !PusherState.connectionListener!!.isSubscribed()) {
                try {
                    val client = PusherState.pusherClient!!
                    // A missing authorizer throws IllegalStateException, which is not caught here;
                    // only IllegalArgumentException is.
                    // The presence channel gets no event handler and no event names.
                    val channel = client.subscribePresence(pres, null, *emptyArray<String>())
                    PusherState.connectionListener = channel
                } catch (e: IllegalArgumentException) {
                    // Only about one in ten of these exceptions is logged, because nextDouble lies
                    // in [0, 1) and must exceed 0.9.
                    if (Random.nextDouble() > 0.9) {
                        Timber.e(e)
                    }
                }
            }

            PusherState.channelListener = PusherState.pusherClient!!.getPrivateChannel(priv)
            if (PusherState.channelListener == null || !PusherState.channelListener!!.isSubscribed()) {
                try {
                    // Subscribe to a private channel
                    Timber.d("debug_pusher event pusher.subscribePrivate %s %s", priv, id)
                    val client = PusherState.pusherClient!!
                    val eventHandler = PusherEventHandler()
                    val events = arrayOf("general_update", "new_chat_message", "dejavu_update")
                    // Only these three event names reach PusherEventHandler on the private
                    // channel.
                    val channel = client.subscribePrivate(priv, eventHandler, *events)
                    PusherState.channelListener = channel
                } catch (e: IllegalArgumentException) {
                    if (Random.nextDouble() > 0.9) {
                        Timber.e(e)
                    }
                }
            } else {
                Timber.d("debug_pusher event pusher.isSubscribed")
            }
        }
    }

    override fun onError(message: String, code: String?, e: Exception?) {
        Timber.d(
            "debug_pusher initConnectionPusher onError %s %s",
            e,
            code,
            message
        )
        Timber.e(e)
    }
}
