/*
 * Fetches up to 50 older messages for the fragment's chat and prepends them to the chat adapter,
 * keeping the user's scroll position. The fragment is used as a receiver, so its binding, adapter
 * and layout manager are read and changed directly. The loading indicator is faded around the
 * request. On a successful body the messages are turned into list items and inserted at the top,
 * followed by an optional pending flirt item, and the list is then scrolled back. On a failed
 * request a toast is shown instead.
 */
package app.chat

import android.widget.Toast
import app.chat.ChatListItems.ChatItem
import app.chat.ChatListItems.FlirtReceivedItem
import app.chat.ChatListItems.FlirtSentItem
import app.chat.ChatListItems.NotificationItem
import app.chat.ChatListItems.OwnMessageItem
import app.chat.ChatListItems.PartnerMessageItem
import app.core.AppContextHolder
import app.core.TimeFormatter
import app.core.ToastFactory
import de.tallator.bibflirt.R
import de.tallator.bibflirt.network.MyRetrofit
import de.tallator.bibflirt.ui.chat.ChatFragment
import java.util.ConcurrentModificationException

internal suspend fun loadOlderMsgs(fragment: ChatFragment) {
    with(fragment) {
        binding.loadingIndicator.apply {
            // Dimmed to 0.6 before the request and faded to 0 once it answers.
            animate().alpha(0.6f).setDuration(300)
        }
        val chatId = chatId
        // The adapter's getUnlockCost value is sent as the third request argument, and the 50 is
        // the page size.
        val theHackHash = chatAdapter!!.getUnlockCost()
        val messagesReceived = MyRetrofit.api.getChatMessages(chatId, 50, theHackHash)
        val messagesBody = messagesReceived.body()
        binding.loadingIndicator.apply {
            animate().alpha(0.0f).setDuration(500)
        }
        // A null body means the request failed, and the else branch then picks the toast from the
        // HTTP code.
        if (messagesBody != null) {
            val v = view
            // The view can be gone by the time the suspended request returns, so no items are
            // inserted then.
            if (chatAdapter != null && v != null) {
                val oldStartIndex = layoutManager.findFirstVisibleItemPosition()
                val firstChild: Int =
                    binding.recyclerView.getChildAt(0)?.let { it.top - binding.recyclerView.paddingTop } ?: 0
                chatAdapter!!.apply {
                    val oldCount = itemCount
                    val messagesReceived = messagesBody
                    // The pending item is only added once the server reports no more older
                    // messages, so it can only appear above the oldest page.
                    hasPending = !messagesReceived.has_more
                    val messages = messagesReceived.messages
                    val newMessagesSize = messages.size
                    // Each message is inserted at index 0, so response order is reversed: [A, B,
                    // C] ends with C above B above A, date items aside.
                    for (i in 0..messages.lastIndex) {
                        if (messages.size != newMessagesSize) {
                            throw ConcurrentModificationException()
                        }
                        val message = messages[i]
                        val messageId = message.id
                        val messageText = message.text
                        val messageTime = message.instant
                        // While revealing, messages with an id of 0 or less are skipped; otherwise
                        // every message is inserted.
                        if (isRevealing) {
                            if (messageId > 0) {
                                if (message.is_notification) {
                                    items.add(0, NotificationItem(messageId, messageText))
                                } else if (message.author == ownId) {
                                    items.add(0, OwnMessageItem(messageTime, messageId, messageText))
                                } else {
                                    items.add(0, PartnerMessageItem(messageTime, messageId, messageText))
                                }
                                notifyItemInserted(0)
                                val formattedTime = TimeFormatter.formatDateAndTime(messageTime)
                                addDateItem(ChatItem(messageTime, formattedTime), true)
                            }
                        } else {
                            if (message.is_notification) {
                                items.add(0, NotificationItem(messageId, messageText))
                            } else if (message.author == ownId) {
                                items.add(0, OwnMessageItem(messageTime, messageId, messageText))
                            } else {
                                items.add(0, PartnerMessageItem(messageTime, messageId, messageText))
                            }
                            notifyItemInserted(0)
                            val formattedTime = TimeFormatter.formatDateAndTime(messageTime)
                            addDateItem(ChatItem(messageTime, formattedTime), true)
                        }
                    }
                    val pendingTextValue = pendingText
                    if (pendingTextValue != null && hasPending) {
                        val partnerId = chat!!.user!!.id
                        // Only "lantaria_received" gives a received item; any other type gives a
                        // sent one.
                        if (chat!!.type == "lantaria_received") {
                            items.add(0, FlirtReceivedItem(partnerId, pendingTextValue))
                        } else {
                            items.add(0, FlirtSentItem(partnerId, pendingTextValue))
                        }
                        notifyItemInserted(0)
                    }
                    // Shifts the old first-visible position by the number of added rows: first
                    // visible 3, 20 rows before and 70 after gives position 53 at the same pixel
                    // offset, so the same message stays put.
                    layoutManager.scrollToPositionWithOffset((oldStartIndex + itemCount) - oldCount, firstChild)
                }
            }
        } else {
            // 403 means the user may not read this chat, and every other failure code gets the "no
            // chat found" text.
            if (messagesReceived.code() == 403) {
                ToastFactory.makeToast(Toast.LENGTH_SHORT, AppContextHolder.application.resources.getText(R.string.misc_chat_notallowed)).show()
            } else {
                ToastFactory.makeToast(Toast.LENGTH_SHORT, AppContextHolder.application.resources.getText(R.string.misc_nochat_found)).show()
            }
        }
    }
}
