package de.tallator.bibflirt.ui.main

import android.view.View
import de.tallator.bibflirt.network.MyRetrofit
import de.tallator.bibflirt.ui.chat.ChatActivity
import de.tallator.bibflirt.ui.dm.DirectMessageActivity
import de.tallator.bibflirt.ui.main.DejavuAdapter.ViewHolderDejavu

/**
 * Loads the chat id for [userId]. Afterwards, whether the request worked or not, the click is
 * enabled again and either the chat, the direct message screen or the fallback of the adapter
 * is opened.
 */
suspend fun onDmClicked(
    userId: Int,
    holder: ViewHolderDejavu,
    adapter: DejavuAdapter,
    holderView: View,
) {
    try {
        val response = MyRetrofit.instance.api().getChatId(userId)
        if (response.isSuccessful) {
            // The body is taken as non-null whenever the status is successful; an empty body
            // throws here, but the finally block still runs.
            holder.chatId = response.body()!!.chat_id

            adapter.dmListeners.P {
                holder.item?.dejavu?.chat_id = holder.chatId
            }
        }
    } finally {
        // This runs in finally, so the click is enabled again and the loader hidden even when the
        // request throws or is cancelled.
        holderView.isClickable = true
        adapter.loader.hide()
        // No screen is opened once the activity is finishing, though the click and loader are
        // still reset.
        if (!adapter.activity.isFinishing) {
            if (adapter.hasChat(holder.item)) {
                val chatId = holder.chatId
                // A chat id of zero means none was loaded, so the direct message screen is opened
                // with the item's uri instead.
                if (chatId != 0)
                    ChatActivity.start(adapter.activity, chatId)
                else
                    adapter.activity.startActivityForResult(
                        DirectMessageActivity.newIntent(adapter.activity, holder.item!!.dejavu!!.uri),
                        1337
                    )
            } else {
                adapter.openDirectMessage()
            }
        }
    }
}
