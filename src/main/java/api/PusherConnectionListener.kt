package api

import com.pusher.client.channel.impl.PresenceChannelImpl
import com.pusher.client.channel.impl.PrivateChannelImpl
import kotlin.random.Random

class PusherConnectionListener : a9.a_2 {
    /**
     * Runs on every reported state change. Each channel is subscribed only when it is missing or
     * not yet subscribed, so repeated calls don't double-subscribe.
     */
    override fun onConnectionStateChange(change: a9.c_2) {
        df.a_2.a.b(
            "debug_pusher initConnectionPusher onConnectionStateChange prev:%s, current:%s",
            change.a,
            change.b
        )
        if (PusherState.pusherClient != null) {
            val id = PusherState.id
            val priv = "private-$id"
            val pres = "presence-$id"
            // An existing presence channel is reused before a new one is built.
            PusherState.connectionListener = PusherState.pusherClient!!.c.getPresenceChannel(pres)
            if (PusherState.connectionListener == null || !PusherState.connectionListener!!.isSubscribed()) {
                try {
                    val client = PusherState.pusherClient!!
                    // A missing authorizer throws IllegalStateException, which is not caught here;
                    // only IllegalArgumentException is.
                    val channelAuthorizer = client.a.g
                        ?: throw IllegalStateException("Cannot subscribe to a private or presence channel because no ChannelAuthorizer has been set. Call PusherOptions.setChannelAuthorizer() before connecting to Pusher")
                    val channel = PresenceChannelImpl(client.b, pres, channelAuthorizer, client.d)
                    // The presence channel gets no event handler and no event names.
                    client.c.subscribeTo(channel, null, *emptyArray<String>())
                    PusherState.connectionListener = channel
                } catch (e: IllegalArgumentException) {
                    // Only about 1 in 10 of these failures is logged; the rest are dropped
                    // silently.
                    if (Random.nextDouble() > 0.9) {
                        df.a_2.a.c(null, e)
                    }
                }
            }

            PusherState.channelListener = PusherState.pusherClient!!.c.getPrivateChannel(priv)
            if (PusherState.channelListener == null || !PusherState.channelListener!!.isSubscribed()) {
                try {
                    // Subscribe to a private channel
                    df.a_2.a.b("debug_pusher event pusher.subscribePrivate %s %s", priv, id)
                    val client = PusherState.pusherClient!!
                    val eventHandler = PusherEventHandler()
                    // The handler receives only these three event names.
                    val events = arrayOf("general_update", "new_chat_message", "dejavu_update")
                    val channelAuthorizer = client.a.g
                        ?: throw IllegalStateException("Cannot subscribe to a private or presence channel because no ChannelAuthorizer has been set. Call PusherOptions.setChannelAuthorizer() before connecting to Pusher")
                    val channel = PrivateChannelImpl(client.b, priv, channelAuthorizer, client.d)
                    client.c.subscribeTo(channel, eventHandler, *events)
                    PusherState.channelListener = channel
                } catch (e: IllegalArgumentException) {
                    if (Random.nextDouble() > 0.9) {
                        df.a_2.a.c(null, e)
                    }
                }
            } else {
                df.a_2.a.b("debug_pusher event pusher.isSubscribed")
            }
        }
    }

    override fun onError(message: String, code: String?, e: Exception?) {
        df.a_2.a.a(
            "debug_pusher initConnectionPusher onError %s %s",
            e,
            code,
            message
        )
        // e may be null here; message and code are logged on the line above.
        df.a_2.a.c(null, e)
    }
}
