/*
 * Handles callbacks from a Pusher private channel and turns them into EventBus posts and Realm
 * cache writes. onEvent branches on the event name. General updates are forwarded as a StringPair,
 * and dejavu updates become a NewStreamAvailableEvent. A new chat message goes straight to the
 * EventBus as ModelPusherData when the foreground ChatActivity shows that chat. Otherwise a
 * coroutine on the main dispatcher updates the cached chat overview and that chat's cached
 * messages, and a StringPair with the event name and raw JSON is posted so views can refresh.
 */
package api

import app.core.AppScope
import app.core.AppContextHolder.application
import app.core.getGson
import app.event.ChatCacheUpdatedEvent
import app.event.MessageCountEvent
import app.event.NewStreamAvailableEvent
import app.event.StringPair
import logging.AppLog
import de.tallator.bibflirt.ApplicationMain
import de.tallator.bibflirt.models.ModelPusherData
import de.tallator.bibflirt.models.chat.ModelChat
import de.tallator.bibflirt.models.chat.ModelChatMessage
import de.tallator.bibflirt.models.chat.ModelGetChat
import de.tallator.bibflirt.models.chat.ModelGetChats
import de.tallator.bibflirt.ui.chat.ChatActivity
import de.tallator.bibflirt.ui.chat.ChatsFragment
import de.tallator.bibflirt.utils.FatalException
import io.realm.Realm
import io.realm.RealmList
import io.realm.RealmObject
import org.greenrobot.eventbus.EventBus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import com.pusher.client.channel.PrivateChannelEventListener
import com.pusher.client.channel.PusherEvent

class PusherEventHandler : PrivateChannelEventListener {
    fun a() {}

    override fun onSubscriptionSucceeded(channelName: String) {
        AppLog.d("debug_pusher event onSubscriptionSucceeded %s", channelName)
        AppLog.d("subscribed to pusher")
    }

    override fun onAuthenticationFailure(message: String, e: java.lang.Exception?) {
        AppLog.d("debug_pusher event onAuthenticationFailure %s", e, message)
        AppLog.e(message, e)
    }

    override fun onEvent(event: PusherEvent) {
        // Despite its name, eventName holds the channel name; the event name used for dispatch is
        // read into type.
        val eventName = event.channelName
        val type = event.eventName
        val data = event.data
        AppLog.d("debug_pusher event app %s %s %s", eventName, type, data)
        // A null or unrecognised event name falls through without any post or log beyond the line
        // above.
        if (type != null) when (type) {
            "general_update" -> {
                AppLog.d("debug_pusher generalUpdateEvent %s %s", type, data)
                if (data != null) {
                    EventBus.getDefault().post(StringPair(type, data))
                }
            }
            "dejavu_update" -> {
                EventBus.getDefault().post(NewStreamAvailableEvent())
            }
            "new_chat_message" -> {
                AppLog.d("debug_pusher chatEvent %s %s", type, data)
                // The payload is parsed here only when the foreground activity is a ChatActivity;
                // any other activity goes straight to the cache path below.
                val currentActivity = (application as ApplicationMain).currentActivity
                val chatActivity = currentActivity as? ChatActivity
                if (chatActivity != null) {
                    val pusherData: ModelPusherData? =
                        getGson().fromJson(data, ModelPusherData::class.java)
                    // the open chat handles its own messages
                    if (pusherData != null && chatActivity.chatId == pusherData.chatId) {
                        EventBus.getDefault().post(pusherData)
                        // The early return skips both the cache update and the final StringPair
                        // post for messages in the open chat.
                        return
                    }
                }
                AppLog.d("debug_pusher 1a showChatHint %s %s", type, data)
                if (data.length != 0) {
                    val pusherData: ModelPusherData =
                        getGson().fromJson(data, ModelPusherData::class.java)!!
                    ChatsFragment.needsRefresh = true
                    AppLog.d(data)
                    // Main.immediate runs the block without re-dispatching when the caller is
                    // already on the main thread, and use closes the Realm instance when the block
                    // ends.
                    AppScope.scope.launch(Dispatchers.Main.immediate) {
                        Realm.getDefaultInstance().use { realm ->
                            if (!MessageCountEvent.getInstance().chatIds
                                    .contains(pusherData.chatId.toString())
                            ) {
                                val chatId = pusherData.chatId.toString()
                                AppScope.scope.launch {
                                    MessageCountEvent.addChatId(chatId)
                                }
                            }

                            //update the realm from here!
                            val echo: ModelGetChats? = ChatsFragment.readCachedChats()
                            echo?.let { chats ->
                                // Update cache
                                AppLog.d("debug_pusher 1b showChatHint %s %s", type, data)

                                val payload: RealmList<ModelChat> =
                                    chats.payload
                                var found = false
                                var foundButNewer = false
                                // The scan looks for entries of this chat. An older latest_action
                                // is raised to the message's sent time and the scan stops. A
                                // same-or-newer entry sets foundButNewer, and scanning continues.
                                // For example, a cached 200 against a sent time of 150 leaves the
                                // entry unchanged and adds nothing.
                                for (next in payload) {
                                    if (next.chat != pusherData.chatId) {
                                        continue
                                    }

                                    if (next.latest_action < pusherData.sent) {
                                        realm.executeTransaction {
                                            next.latest_action = pusherData.sent
                                        }
                                        found = true

                                        AppLog.d("Message added to overview")
                                        break
                                    } else {
                                        foundButNewer = true
                                        // Message is not newer;
                                        // continue to the next message to make sure it's not
                                        // contained.
                                        continue
                                    }
                                }

                                // A new overview entry is created only when no entry for the chat
                                // exists, and it is put at index 0. copyToRealm stores it, and the
                                // returned copy is what goes into the list.
                                if (!found && !foundButNewer) {
                                    realm.executeTransaction {
                                        val newChat = ModelChat()
                                        newChat.chat = pusherData.chatId
                                        newChat.latest_action = pusherData.sent
                                        payload.add(0, realm.copyToRealm(newChat))
                                    }
                                }

                                // This is posted whenever cached chats could be read, even when no
                                // entry changed.
                                EventBus.getDefault().post(ChatCacheUpdatedEvent())
                            }


                            // Update cache if needed
                            val chatsCache = ModelGetChat.getFromRealm(realm, pusherData.chatId)
                            // When there is no cached chat or its message list is empty, no
                            // message is written.
                            if (chatsCache != null && !chatsCache.messages.isEmpty()) {
                                // A message whose text equals this marker is not stored; the whole
                                // cached chat is deleted instead.
                                if ("chat_partner_profilbild" != pusherData.text) {
                                    val msg = ModelChatMessage()
                                    msg.author = pusherData.sender
                                    msg.authorPic = pusherData.profilePicturePath
                                    msg.time = pusherData.sent
                                    msg.text = pusherData.text
                                    msg.seen = false
                                    msg.id = pusherData.messageId

                                    //write message to the cache
                                    val chatId = pusherData.chatId
                                    // An unmanaged cached chat is treated as fatal and ends this
                                    // coroutine with an exception.
                                    if (!RealmObject.isManaged(chatsCache)) {
                                        throw FatalException()
                                    }
                                    val query = realm.where(ModelGetChat::class.java)
                                    query.equalTo("id", chatId)
                                    // The message is appended only if a ModelGetChat with this id
                                    // still exists at the time of the query.
                                    if (query.findFirst() != null) {
                                        realm.executeTransaction {
                                            chatsCache.messages.add(msg)
                                        }
                                    }

                                    AppLog.d("Message added to chat")
                                } else {
                                    realm.executeTransaction {
                                        RealmObject.deleteFromRealm(chatsCache)
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // An empty payload is only logged, and the StringPair below is still posted.
                    AppLog.e(null, FatalException("data is empty"))
                }

                // notify views
                EventBus.getDefault().post(StringPair(type, data))
            }
        }
    }
}
