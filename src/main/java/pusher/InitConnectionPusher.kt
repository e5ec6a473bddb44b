/*
 * Builds a Pusher client for the current id and registers a connection listener on it. The
 * listener subscribes that id's presence channel and its private channel when they are not already
 * subscribed. The private channel binds PusherEventListener to three event names. The id, the
 * client and both channels live in the shared fields of u_2, so every later state change works on
 * the client u_2.c holds at that moment.
 */
package pusher

import api.ApiClient
import com.facebook.internal.u_2
import com.pusher.client.channel.impl.PrivateChannelImpl
import de.tallator.bibflirt.models.ModelConfig
import kotlin.random.Random
import app.util.ApiUrls
import app.util.AppContext
import timber.log.Timber

class InitConnectionPusher(private val userId: Int, private val config: ModelConfig) {
    suspend operator fun invoke() {
        val accessToken = ApiClient(AppContext.getAppContext()).loadStoredToken().access_token
        // A positive u_2.b that is already set wins over the constructor's userId. If both are
        // zero or negative, the error is logged and nothing connects.
        if (u_2.b <= 0) {
            u_2.b = userId
        }
        if (u_2.b <= 0) {
            Timber.e(RuntimeException("id is null"), null)
            return
        }

        val key = config.pusher.key
        val jsonstring = u_2.b.toString()
        val params = v8.d_2(mapOf("id" to jsonstring))
        // The auth URL carries the stored access token as a query parameter, and the id map built
        // above goes along with it.
        val authorizer = v8.c_2(ApiUrls.instance.baseUrl + "api2/pusher/auth?access_token=" + accessToken, params)
        val options = p8.c_2()
        options.b = authorizer
        options.a = true

        val pusher = p8.b_2(key, options)
        pusher.b(object : r8.a_2 {
            override fun onConnectionStateChange(change: r8.c_2) {
                Timber.d("debug_pusher initConnectionPusher onConnectionStateChange prev:%s, current:%s", change.a, change.b)

                // Nothing happens until u_2.c is set, which is only done after the listener is
                // registered.
                u_2.c?.let {
                    val userChannel = "private-" + u_2.b
                    val userPresence = "presence-" + u_2.b

                    // A presence channel already known under this name and subscribed is reused
                    // rather than subscribed again, which keeps repeated state changes from
                    // subscribing twice.
                    u_2.d = it.c.getPresenceChannel(userPresence)
                    if (u_2.d?.isSubscribed != true) {
                        try {
                            u_2.d = it.d(userPresence, null)
                        } catch (e: IllegalArgumentException) {
                            // Only about one in ten of these failures is logged, since nextDouble
                            // is above 0.9 roughly 10% of the time.
                            if (Random.nextDouble() > 0.9) {
                                Timber.e(e)
                            }
                        }
                    }

                    u_2.e = it.c.getPrivateChannel(userChannel)
                    if (u_2.e?.isSubscribed != true) {
                        try {
                            Timber.d("debug_pusher event pusher.subscribePrivate %s %s", userChannel, u_2.b)
                            val listener = PusherEventListener()
                            val events = arrayOf("general_update", "new_chat_message", "dejavu_update")
                            // A null here throws IllegalStateException, which the catch below does
                            // not handle.
                            val channelAuthorizer = it.a.b
                                ?: throw IllegalStateException("Cannot subscribe to a private or presence channel because no Authorizer has been set. Call PusherOptions.setAuthorizer() before connecting to Pusher")
                            // Subscribes the private channel with the authorizer set in the options
                            val channel = PrivateChannelImpl(it.b, userChannel, channelAuthorizer, it.d)
                            it.c.subscribeTo(channel, listener, *events)
                            // Storing the channel lets the next state change see it as subscribed.
                            u_2.e = channel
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
                Timber.e(e, "debug_pusher initConnectionPusher onError %s %s", code, message)
                Timber.e(e)
            }
        }, r8.b_2.CONNECTED)
        // Stored after registration, so the listener and later runs work on this client.
        u_2.c = pusher
    }
}
