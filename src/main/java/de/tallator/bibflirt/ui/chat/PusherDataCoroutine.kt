/*
 * Applies one pushed chat event to the open chat fragment. A hint whose text is
 * "chat_partner_profilbild" marks the partner's identity as revealed and appends a date item and a
 * notice to the list. A message from the partner in the chat being shown is added, scrolled to and
 * saved as seen. After that, marking the chat seen runs on the fragment's view lifecycle scope. A
 * separate step runs whenever can_reply is false, whatever the event type.
 */
package de.tallator.bibflirt.ui.chat

import app.async.ExceptionHandlers
import app.chat.ChatListItems
import app.chat.MarkChatSeenCoroutine
import de.tallator.bibflirt.R
import de.tallator.bibflirt.models.ModelPusherData
import de.tallator.bibflirt.models.chat.ModelChatMessage
import app.callbacks.DispatchingCallback
import java.time.Instant
import kotlinx.coroutines.launch
import app.listeners.MultiListener
import logging.AppLog
import app.core.TimeFormatter
import app.core.getViewLifecycleScope

class PusherDataCoroutine(
    private val pusherData: ModelPusherData,
    private val fragment: ChatFragment,
    private val activity: ChatActivity
) {
    operator fun invoke() {
        // A hint with any other text changes nothing in this branch.
        if (pusherData.isHint) {
            if ("chat_partner_profilbild" == pusherData.text) {
                val chatInfo = fragment.chat
                // The chat object is changed in place, so the fragment's own reference sees
                // identity_revealed at once.
                chatInfo!!.identity_revealed = true
                val context = fragment.chatAdapter!!.context
                val partnerName = fragment.chatAdapter!!.chat!!.user!!.name
                val msg = context.resources.getString(
                    R.string.fragment_conversation_reveal_message,
                    partnerName
                )
                AppLog.debug("debug_pusher 3 %s", msg)
                val today = Instant.now()
                val date = TimeFormatter.formatDateAndTime(today)

                // add new date or notification items
                fragment.chatAdapter!!.addDateItem(ChatListItems.ChatItem(date), false)
                // The notice is appended after the date item, and -1 is its id.
                fragment.chatAdapter!!.items.add(ChatListItems.NotificationItem(-1, msg))
                fragment.chatAdapter!!.k(fragment.chatAdapter!!.itemCount - 1)
                fragment.listener!!.onUserProfileRevealed()
                de.tallator.bibflirt.R(
                    MultiListener(
                        fragment,
                        4
                    )
                )
            }
        } else if (!pusherData.isCurrentUser && pusherData.chatId == fragment.chatId) {
            // Counts messages received while this chat is open.
            activity.setMessagesReceived(activity.getMessagesReceived() + 1)
            val adapter = fragment.chatAdapter
            adapter!!.addMessage(pusherData.text, pusherData.sentDateTime, pusherData.sender)
            val mRecyclerView = fragment.binding.recyclerView
            mRecyclerView.e0(fragment.chatAdapter!!.itemCount - 1)
            activity.setUserStatus("online")
            // Stored with seen = true because the message is already on screen.
            ChatFragment.saveMessage(fragment, ModelChatMessage().apply {
                time = pusherData.sent
                text = pusherData.text
                seen = true
                author = pusherData.sender
                authorPic = pusherData.profilePicturePath
                id = pusherData.messageId
            })
            // The id is read now, so the launched coroutine marks this chat even if the fragment
            // changes later.
            val chatId = fragment.chatId
            // Exceptions from the mark-seen call go to ExceptionHandlers.reportingHandler and do
            // not crash the caller.
            getViewLifecycleScope(fragment).launch(ExceptionHandlers.reportingHandler) {
                MarkChatSeenCoroutine(
                    fragment,
                    chatId
                )()
            }
        }
        // Checked for hints and messages alike, including messages for other chats.
        if (!pusherData.can_reply) {
            de.tallator.bibflirt.R(
                DispatchingCallback(
                    4,
                    fragment,
                    pusherData
                )
            )
        }
    }
}
