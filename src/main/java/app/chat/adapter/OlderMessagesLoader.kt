/*
 * Fetches a page of up to 50 older messages for the open chat and prepends them to the chat
 * adapter's items. It then restores the scroll position so the row the user was looking at stays
 * in place. A dimmed overlay is shown while the request runs. Each message becomes a hint or
 * reveal item inserted at index 0, followed by an addItem call with a date item. Once the server
 * reports no further pages, any pending flirt text is put at the very top. A failed response only
 * shows a toast: one text for 403 and another for everything else.
 */
package app.chat.adapter

import android.widget.Toast
import app.chat.adapter.ChatItemList.CurrentFlirtMessageItem
import app.chat.adapter.ChatItemList.CurrentRevealMessageItem
import app.chat.adapter.ChatItemList.DateItem
import app.chat.adapter.ChatItemList.HintItem
import app.chat.adapter.ChatItemList.OtherFlirtMessageItem
import app.chat.adapter.ChatItemList.OtherRevealMessageItem
import app.util.MainHandlers
import app.util.TimeFormatter
import app.util.ToastHelper
import de.tallator.bibflirt.R
import de.tallator.bibflirt.network.MyRetrofit
import de.tallator.bibflirt.ui.chat.ChatFragment
import java.util.ConcurrentModificationException

internal suspend fun loadOlderMsgs(fragment: ChatFragment) {
    with(fragment) {
        // The overlay fades to 60% opacity over 300 ms. Once the response arrives it fades back
        // out over 500 ms, whether or not the response succeeded.
        binding.overlay.animate().alpha(.6f).duration = 300
        // The third argument is the adapter's unreadCount. The adapter is dereferenced with !!
        // here, before the null check below, so it must be set when this is called.
        val response = MyRetrofit.apiService
            .getChatMessagesPage(
                chatId,
                50,
                chatAdapter!!.unreadCount
            )
        val respBody = response.body()
        binding.overlay.animate().alpha(.0f).setDuration(500)
        if (respBody != null) {
            // A null view means the fragment's view no longer exists after the suspended request.
            if (view == null || fragment.chatAdapter == null)
                return //If ChatAdapter is null, we can't add the older messages
            // The scroll anchor is saved before inserting: the first visible index and the pixel
            // offset of its top below the top padding.
            val firstVisiblePosition = binding.chatList.firstVisiblePosition
            var distanceFromListTop = 0
            val firstVisibleView = binding.chatList.getChildAt(0)
            //Store view top position to know how far from the list's top
            //As we'll need to restore that exact position
            if (firstVisibleView != null) distanceFromListTop =
                firstVisibleView.top - binding.chatList.paddingTop
            // This is the row count before insertion. Compared with the count after insertion, it
            // gives how many rows were added above the anchor.
            val itemCount = binding.chatList.count
            // isActive becomes true only when the server says there are no more pages. It also
            // gates the pending text below.
            chatAdapter!!.isActive = !respBody.has_more
            val list = respBody.messages
            val listSize = list.size
            // True only for a non-empty page.
            if (listSize - 1 >= 0) {
                for (i in 0 until listSize) {
                    // The page size is re-checked on every pass. If the list changes size during
                    // the loop, the load aborts with ConcurrentModificationException.
                    if (list.size == listSize) {
                        val msg = list[i]
                        val msgId = msg.id
                        val msgText = msg.text
                        val instant = msg.instant
                        if (chatAdapter!!.isUnlocking) {
                            //While unlocking, only messages with positive ids are added
                            if (msgId > 0) {
                                // Each message is inserted at index 0, so a page delivered as A,
                                // B, C ends up ordered C, B, A. Notifications become hints.
                                // Messages whose author equals currentUserId become
                                // OtherRevealMessageItem, and all others become
                                // CurrentRevealMessageItem with an empty string as fourth
                                // argument.
                                if (msg.is_notification) chatAdapter!!.items.add(
                                    0, HintItem(null, msgId = msgId, msgText = msgText)
                                )
                                else if (msg.author == chatAdapter!!.currentUserId) chatAdapter!!.items.add(
                                    0, OtherRevealMessageItem(
                                        instant = instant,
                                        msgId = msgId,
                                        text = msgText,
                                    )
                                )
                                else chatAdapter!!.items.add(
                                    0, CurrentRevealMessageItem(
                                        instant = instant,
                                        msgId = msgId,
                                        author = msg.author,
                                        "",
                                        text = msgText
                                    )
                                )

                                // Every added message is followed by an addItem call with a
                                // DateItem for the same instant, formatted by TimeFormatter.
                                chatAdapter!!.addItem(
                                    DateItem(
                                        instant = instant,
                                        formattedInstant = TimeFormatter.formatDateTimeParts(instant)
                                    ), log = true
                                )
                            }
                        } else {
                            // Outside unlocking, every message is added, including ids of zero or
                            // below, using the same mapping as above.
                            if (msg.is_notification) chatAdapter!!.items.add(
                                0, HintItem(null, msgId = msgId, msgText = msgText)
                            )
                            else if (msg.author == chatAdapter!!.currentUserId) chatAdapter!!.items.add(
                                0, OtherRevealMessageItem(
                                    instant = instant,
                                    msgId = msgId,
                                    text = msgText
                                )
                            )
                            else chatAdapter!!.items.add(
                                0, CurrentRevealMessageItem(
                                    instant = instant,
                                    msgId = msgId,
                                    author = msg.author,
                                    "",
                                    text = msgText
                                )
                            )
                            chatAdapter!!.addItem(
                                DateItem(
                                    instant = instant,
                                    formattedInstant = TimeFormatter.formatDateTimeParts(instant)
                                ), true
                            )
                        }
                    } else throw ConcurrentModificationException()
                }
            }
            // The pending text appears only after the oldest page has loaded, when isActive is
            // true. At that point chat and its user must be non-null. It is inserted at index 0
            // after the page, so it sits above all loaded messages, with a null instant and 0 as
            // its last argument.
            if (chatAdapter!!.pendingText != null && chatAdapter!!.isActive) {
                val otherUserId = chatAdapter!!.chat!!.user!!.id
                // A chat of type "lantaria_received" shows the text as the other user's flirt.
                // Otherwise it shows as the current user's.
                if (chatAdapter!!.chat!!.type == "lantaria_received") chatAdapter!!.items.add(
                    0, OtherFlirtMessageItem(
                        instant = null,
                        otherUserId = otherUserId,
                        text = chatAdapter!!.pendingText,
                        0
                    )
                )
                else chatAdapter!!.items.add(
                    0, CurrentFlirtMessageItem(
                        null,
                        otherUserPublicId = otherUserId,
                        text = chatAdapter!!.pendingText,
                        0
                    )
                )
            }
            // Setting the adapter again resets the list onto the updated items before the
            // selection is restored.
            binding.chatList.adapter = chatAdapter
            // The anchor is shifted by the number of inserted rows. With 20 rows before, 70 after
            // and first visible index 3, row 53 is selected and placed distanceFromListTop pixels
            // below the top padding.
            binding.chatList.setSelectionFromTop(
                -itemCount + binding.chatList.count + firstVisiblePosition,
                distanceFromListTop
            )
            // The saved index and the old count go to a runnable posted to the main handler, so it
            // runs after the current main-thread work finishes.
            MainHandlers.mainHandler.post(
                ScrollToPositionRunnable(this, firstVisiblePosition, itemCount)
            )
        } else if (response.code() == 403) ToastHelper.show(
            R.string.misc_chat_notallowed,
            Toast.LENGTH_SHORT
        )
        else ToastHelper.show(
            R.string.misc_nochat_found,
            Toast.LENGTH_SHORT
        )
    }
}
