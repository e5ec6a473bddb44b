/*
 * Creates and connects the fragment's Pusher client so chat presence can be tracked. Private and
 * presence channels are authorized by posting the other user's id, url-encoded, to the server's
 * pusher auth endpoint, with the stored access token in the query. A change to connected
 * subscribes the presence channel through the fragment. A change to disconnected sets the
 * activity's user status to offline.
 */
package app.chat.adapter

import api.ApiClient
import ge.Logger2
import app.util.ApiUrls
import app.util.isFragmentActive
import com.pusher.client.Pusher
import com.pusher.client.PusherOptions
import com.pusher.client.connection.ConnectionEventListener
import com.pusher.client.connection.ConnectionState
import com.pusher.client.connection.ConnectionStateChange
import com.pusher.client.util.HttpAuthorizer
import com.pusher.client.util.UrlEncodedConnectionFactory
import de.tallator.bibflirt.ui.chat.ChatActivity
import de.tallator.bibflirt.ui.chat.ChatFragment

internal suspend fun initPusher(fragment: ChatFragment) {
    // While pusherManager is set, a repeated call does nothing and no new client is made.
    if (fragment.pusherManager == null) {
        with(fragment) {
            // Only the third component of the pusher config is used, as the key.
            val (_, _, pusherKey) = config.pusher
            val authParams = mapOf(
                Pair("id", otherUser.id.toString())
            )
            val connectionFactory = UrlEncodedConnectionFactory(authParams)
            val authUrl = "${ApiUrls.baseUrl}api2/pusher/auth?access_token=${
                ApiClient(appContext).loadStoredToken().access_token
            }"
            val authRequest = HttpAuthorizer(authUrl, connectionFactory)

            val options = PusherOptions().apply {
                setAuthorizer(authRequest)
                // The connection uses TLS.
                setEncrypted(true)
            }
            pusherManager = Pusher(pusherKey, options)
            //Subscribe to the presence once connected, mark the user offline once disconnected
            pusherManager!!.connect(
                object : ConnectionEventListener {
                    override fun onConnectionStateChange(change: ConnectionStateChange) {
                        (activity as ChatActivity?)?.let {
                            // Events that arrive after the fragment stopped being active, or after
                            // pusherManager was cleared, are ignored.
                            if (isFragmentActive(fragment) && pusherManager != null) {
                                when (change.currentState) {
                                    ConnectionState.CONNECTED ->
                                        try {
                                            // An IllegalArgumentException from subscribing is
                                            // logged instead of ending the callback.
                                            fragment.subscribePresence(it)
                                        } catch (e: IllegalArgumentException) {
                                            Logger2.instance.d(e, null)
                                        }
                                    ConnectionState.DISCONNECTED ->
                                        it.setUserStatus("offline")
                                    else -> {
                                    }
                                }
                            }
                        }
                    }

                    override fun onError(message: String, code: String?, e: Exception?) {
                        Logger2.instance.d(e, null)
                    }
                },
                ConnectionState.CONNECTED,
                ConnectionState.DISCONNECTED
            )
        }
    }
}
