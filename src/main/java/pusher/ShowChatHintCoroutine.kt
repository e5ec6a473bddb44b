package pusher

import app.dispatch.ChatTransaction
import app.util.AppScope
import com.facebook.login.n_2
import db.l_2
import de.tallator.bibflirt.models.ModelPusherData
import de.tallator.bibflirt.models.chat.ModelChatMessage
import de.tallator.bibflirt.models.chat.ModelGetChat
import de.tallator.bibflirt.ui.chat.ChatsFragment
import de.tallator.bibflirt.utils.FatalException
import events.ChatCacheUpdatedEvent
import events.ChatIdCache
import events.ChatIdUpdate
import timber.log.Timber
import io.realm.RealmQuery
import io.realm.Realm
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import nd.b_2

/**
 * Handles a chat message that arrives while its chat is not open. It updates the overview cache,
 * then the stored chat, all with one realm that is closed when the block ends.
 */
suspend fun showChatHint(pusherData: ModelPusherData, event: String, data: String) {
    // Determine, what what gonna happen with the notification
    Realm.getDefaultInstance().use { realm ->
        // 3. Whats up with the chat id cache
        val chatIdCache = ChatIdCache.load()
        // The chat id cache is refreshed in the background when this chat is not listed, and the
        // rest of the function does not wait for it.
        if (!chatIdCache.ids.contains(pusherData.chatId.toString())) {
            // The update coroutine is started directly on the app scope
            AppScope.launch(
                block = ChatIdUpdate(pusherData.chatId.toString(), null) as suspend CoroutineScope.() -> Unit
            )
        }

        // 1. Check, if the Chat is in the memory cache
        val cachedChats = ChatsFragment.cachedChats()
        // When the overview has never been loaded there is no cache, so only the database step
        // below runs.
        if (cachedChats != null) {


            Timber.d("debug_pusher 1b showChatHint %s %s", event, data)

            val chats = cachedChats.payload

            var chatFound = false
            var wrongOrder = false
            for (forChatMiniModel in chats) {

                if (forChatMiniModel.chat == pusherData.chatId) {

                    // 1a. The Chat is at the wrong position. The overview has to been refreshed
                    if (forChatMiniModel.latest_action < pusherData.sent) {
                        realm.executeTransaction(ChatTransaction(pusherData, forChatMiniModel, 3))
                        Timber.d("Message added to overview")
                        chatFound = true
                        break
                    } else {
                        wrongOrder = true
                    }

                }
            }

            // 1b. Its really a new Chat
            if (!chatFound && !wrongOrder) {
                // This runs only when no entry matched the chat id. An empty overview therefore
                // always gets a new chat entry.
                realm.executeTransaction(NewChatTransaction(pusherData, chats, realm))
            }

            // Posted after every cache pass, even when nothing changed, so the overview redraws.
            b_2.b().f(ChatCacheUpdatedEvent())


        }

        // Is in local database?
        val chat = ModelGetChat.getFromRealm(realm, pusherData.chatId)
        // A chat with no stored messages is skipped. Its messages will be loaded in full when it
        // opens, so adding one here would leave a partial history.
        if (chat != null && !chat.messages.isEmpty()) {
            // This text marks a profile picture change, not a chat message, so it updates the chat
            // instead of adding a message.
            if (pusherData.text != "chat_partner_profilbild") {

                // Create message from pusher data
                val message = ModelChatMessage()
                message.author = pusherData.sender
                message.authorPic = pusherData.profilePicturePath
                message.time = pusherData.sent
                message.text = pusherData.text
                message.seen = false
                message.id = pusherData.messageId

                val chatId = pusherData.chatId
                if (chat !is l_2) {
                    throw FatalException()
                }
                // Only add the message while the chat still exists in the database
                realm.checkIfValid()
                // The chat is looked up again by id right before writing, so the message is not
                // attached to a chat that has since been deleted.
                val query = RealmQuery(realm, ModelGetChat::class.java)
                query.equalTo("id", chatId)
                if (query.findFirst() != null) {
                    realm.executeTransaction(ChatTransaction(chat, message, 7))
                }

                Timber.d("Message added to chat")

            } else {
                realm.executeTransaction(n_2(chat, 6))
            }
        }
    }
}
