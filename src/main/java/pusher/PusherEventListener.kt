/*
 * Handles events from a Pusher private channel, choosing the action by event name. For
 * "new_chat_message", the message is handed to b_2.b().f when the current ChatActivity shows the
 * same chat. Otherwise the chat hint is shown on the main thread. Both "general_update" and chat
 * messages that are not for the open chat also post an UpdateUiEvent, and "dejavu_update" posts a
 * NewStreamAvailableEvent. Other event names, subscription success and authentication failure are
 * only logged or ignored.
 */
package pusher

import app.util.AppContext
import app.util.AppScope
import app.util.LocationPermissions
import com.pusher.client.channel.PrivateChannelEventListener
import com.pusher.client.channel.PusherEvent
import de.tallator.bibflirt.ApplicationMain
import de.tallator.bibflirt.models.ModelPusherData
import de.tallator.bibflirt.ui.chat.ChatActivity
import de.tallator.bibflirt.ui.chat.ChatsFragment
import de.tallator.bibflirt.utils.FatalException
import events.NewStreamAvailableEvent
import events.UpdateUiEvent
import timber.log.Timber
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import nd.b_2

class PusherEventListener : PrivateChannelEventListener {

    override fun onSubscriptionSucceeded(channelName: String) {
        Timber.d("debug_pusher event onSubscriptionSucceeded %s", channelName)
        Timber.d("subscribed to pusher")
    }

    override fun onAuthenticationFailure(message: String, e: Exception?) {
        Timber.e(e, "debug_pusher event onAuthenticationFailure %s", message)
        Timber.e(e, message)
    }

    override fun onEvent(event: PusherEvent) {
        val channel = event.channelName
        val eventName = event.eventName
        val data = event.data
        Timber.d("debug_pusher event app %s %s %s", channel, eventName, data)

        when (eventName) {
            "new_chat_message" -> {
                Timber.d("debug_pusher chatEvent %s %s", eventName, data)
                val currentActivity =
                    (AppContext.get() as ApplicationMain).currentActivity() as? ChatActivity

                // Open the message in the correct chat
                if (currentActivity != null) {
                    val pusherData =

                        LocationPermissions.instance.getGson().fromJson(
                            data,
                            ModelPusherData::class.java
                        )
                    // Example: with chat 5 open, a message for chat 5 goes to b_2.b().f and the
                    // early return skips the hint and the UpdateUiEvent. A message for chat 7
                    // falls through to the hint.
                    if (pusherData != null && currentActivity.chatId == pusherData.chatId) {
                        b_2.b().f(pusherData)
                        return
                    }
                }
                Timber.d("debug_pusher 1a showChatHint %s %s", eventName, data)
                // Empty data is logged as a FatalException and shows no hint. The UpdateUiEvent
                // below is still posted.
                if (data.isEmpty()) {
                    Timber.e(FatalException("data is empty"), null)
                } else {

                    val pusherData =
                        LocationPermissions.instance.getGson().fromJson(
                            data,
                            ModelPusherData::class.java
                        )!!
                    // The flag is set before the hint coroutine is launched.
                    ChatsFragment.hasPendingHint = true

                    Timber.d(data)
                    // Dispatchers.Main.immediate runs the hint at once if this call is already on
                    // the main thread; otherwise it is posted to the main thread.
                    AppScope.launch(Dispatchers.Main.immediate) {
                        showChatHint(pusherData, eventName, data)
                    }
                }

                b_2.b().f(UpdateUiEvent(eventName, data))
            }
            "dejavu_update" -> {
                b_2.b().f(NewStreamAvailableEvent())
            }
            "general_update" -> {
                Timber.d("debug_pusher generalUpdateEvent %s %s", eventName, data)
                if (data != null) {
                    b_2.b().f(UpdateUiEvent(eventName, data))
                }
            }
        }
    }

    override fun onError(message: String?, e: Exception?) {
    }
}
