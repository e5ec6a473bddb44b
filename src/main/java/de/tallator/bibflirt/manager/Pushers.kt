/*
 * Opens one Pusher realtime connection for the current user and subscribes that user's presence
 * and private channels. initConnectionPusher reconnects an existing client. Otherwise it launches
 * a single background coroutine that fetches an access token, resolves the user id and builds an
 * authorized, encrypted client. The connection listener then subscribes both channels, named after
 * userId, unless they are already subscribed. The fields are shared between the caller, the
 * coroutine and the listener callbacks.
 */
package de.tallator.bibflirt.manager

import android.app.Application
import app.common.base.coroutines.AppCoroutines
import app.common.base.listeners.ChannelListener
import app.common.base.network.BibflirtWebservice
import com.pusher.client.Pusher
import com.pusher.client.PusherOptions
import com.pusher.client.channel.PresenceChannel
import com.pusher.client.channel.PrivateChannel
import com.pusher.client.connection.ConnectionEventListener
import com.pusher.client.connection.ConnectionState
import com.pusher.client.connection.ConnectionStateChange
import com.pusher.client.util.HttpAuthorizer
import com.pusher.client.util.UrlEncodedConnectionFactory
import de.tallator.bibflirt.models.ModelConfig
import de.tallator.bibflirt.models.ModelProfile
import de.tallator.bibflirt.utils.Urls
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.koin.core.KoinComponent
import org.koin.core.get
import org.koin.core.inject
import timber.log.Timber

object Pushers : KoinComponent {
	private val applicationDelegate: Application by inject()
	private val profileDelegate: ModelProfile by inject()
	private val configDelegate: ModelConfig by inject()

	var pusher: Pusher? = null
	/**
	 * Zero means unresolved; once positive it is kept, so channel names keep using the first id
	 * found.
	 */
	private var userId = 0
	/**
	 * Volatile because the completion handler clears this flag from the coroutine's thread.
	 */
	@Volatile
	private var initStarted = false
	private var presenceChannel: PresenceChannel? = null
	private var privateChannel: PrivateChannel? = null

	@Synchronized
	fun initConnectionPusher() {
		Timber.d("debug_pusher initConnectionPusher")
		// An init coroutine is still running, so this call is dropped rather than queued.
		if (initStarted) return

		// An existing client is reconnected as is, so a new token or user id is not picked up.
		if (pusher != null) {
			pusher!!.connect()
			return
		}

		initStarted = true
		GlobalScope.launch(AppCoroutines.baseContext + Dispatchers.IO) {
			val accessToken = BibflirtWebservice(applicationDelegate)
					.getCredentials().access_token

			// Tries the injected profile first, then a fresh lookup; if both give zero or less,
			// nothing is built and a later call can retry.
			if (userId <= 0) userId = profileDelegate.id
			if (userId <= 0) userId = get<ModelProfile>().id
			if (userId <= 0) {
				Timber.d(RuntimeException("id is null"))
				return@launch
			}

			val apiKey = configDelegate.pusher.key
			val connectionFactory = UrlEncodedConnectionFactory(
					mapOf("id" to userId.toString()))
			val authorizer = HttpAuthorizer(
					Urls.getBaseUrl() + "api2/pusher/auth?access_token=" +
							accessToken, connectionFactory)
			val options = PusherOptions().setAuthorizer(authorizer)
					.setEncrypted(true)
			val newPusher = Pusher(apiKey, options)
			// The listener is registered only for changes into CONNECTED.
			newPusher.connect(PusherConnectionListener(), ConnectionState.CONNECTED)
			pusher = newPusher
		}.invokeOnCompletion { initStarted = false }
	}

	class PusherConnectionListener : ConnectionEventListener {
		override fun onConnectionStateChange(change: ConnectionStateChange) {
			Timber.d(
					"debug_pusher initConnectionPusher onConnectionStateChange prev:%s, current:%s",
					change.previousState, change.currentState)

			if (pusher == null) return

			val privateChannelName = "private-$userId"
			val presenceChannelName = "presence-$userId"

			// Checks for an existing subscription first; a duplicate subscribe throws
			// IllegalArgumentException, which is only logged.
			presenceChannel = pusher!!.getPresenceChannel(presenceChannelName)

			if (presenceChannel == null || !presenceChannel!!.isSubscribed) {
				try {
					presenceChannel = pusher!!.subscribePresence(presenceChannelName, null)
				} catch (e: IllegalArgumentException) {
					Timber.d(e)
				}
			}

			privateChannel = pusher!!.getPrivateChannel(privateChannelName)
			if (privateChannel != null && privateChannel!!.isSubscribed) {
				Timber.d("debug_pusher event pusher.isSubscribed")
			} else
				try {
					Timber.d("debug_pusher event pusher.subscribePrivate %s %s", privateChannelName, userId)

					// Only these three event names on the private channel reach ChannelListener.
					privateChannel = pusher!!.subscribePrivate(
							privateChannelName,
							ChannelListener(),
							"general_update",
							"new_chat_message",
							"dejavu_update",
					)
				} catch (e: IllegalArgumentException) {
					Timber.d(e)
				}
		}

		/**
		 * Errors are only logged; no reconnect is attempted here.
		 */
		override fun onError(message: String, code: String?, e: Exception?) {
			Timber.d(
					e, "debug_pusher initConnectionPusher onError %s %s", code, message)
			Timber.d( e)
		}
	}
}
