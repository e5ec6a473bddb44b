/*
 * Opens the chat screen for a tapped row. It reads the chat from the fragment's adapter, marks its
 * last message as seen locally and redraws the row, then builds an intent with the chat and user
 * extras and launches it through fragment.activityLauncher. A chat without a user instead logs the
 * chat, shows an error toast and hands the activity to ActivityHelper.handleError.
 */
package app.chat

import android.content.Intent
import app.core.AppContextHolder
import app.core.ToastFactory
import app.core.ActivityHelper
import logging.AppLog
import de.tallator.bibflirt.R
import de.tallator.bibflirt.ui.chat.ChatActivity
import de.tallator.bibflirt.ui.chat.ChatsFragment

class ChatOpenClickHandler(private val fragment: ChatsFragment)
    : (Int) -> Unit {

    override fun invoke(position: Int) {
        val chat = fragment.chatsAdapter!!.getChatAt(position)

        var isSeen = false
        val lastMessage = chat.last_message

        if (lastMessage != null) {
            // The seen state is captured before it is overwritten, so ChatActivity is told whether
            // the message had already been read.
            isSeen = lastMessage.seen
            lastMessage.seen = true
            fragment.chatsAdapter!!.notifyItemChanged(position)
        }

        var isCurrentUser = false
        val type = chat.type
        val isNotEmpty = type.isNotEmpty()

        if (isNotEmpty) {
            // True only for the "lantaria_received" type; an empty type leaves it false.
            isCurrentUser = type == "lantaria_received"
        }

        val user = chat.user

        if (user != null) {
            val userId = user.id
            var chatId = 0
            try {
                // The chat number is converted through its string form; if that fails, the error
                // is logged and chat_id is sent as 0.
                chatId = chat.chat.toString().toInt()
            } catch (e: Exception) {
                AppLog.logTree.logException(e)
            }
            val intent = Intent(fragment.activity, ChatActivity::class.java)

            intent.putExtra("chatseen", isSeen)
            intent.putExtra("chat_id", chatId)
            intent.putExtra("is_current_user", isCurrentUser)
            intent.putExtra("other_user_id", userId)

            fragment.activityLauncher.launch(intent)
        } else {
            AppLog.logTree.logMessage("chat.user is null: %s", chat)

            val textSequence = AppContextHolder.getApplication().resources.getText(R.string.misc_error)
            // The text comes from application resources, so it does not depend on the fragment
            // still being attached.
            val toast = ToastFactory.makeToast(0, textSequence)
            toast.show()

            val activity = fragment.activity
            ActivityHelper.handleError(activity!!)
        }
    }
}
