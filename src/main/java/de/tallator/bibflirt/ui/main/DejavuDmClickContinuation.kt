/*
 * Asks the API for the latest chat with a user, puts its id into holder.lastPosition and, when
 * that id is non-zero, writes holder.base into Realm. The finally block re-enables the clicked
 * view and dismisses adapter.streamCommunicator. Unless the activity is finishing, it then opens
 * the existing chat or a new direct message. A failed request therefore still navigates, using
 * whatever lastPosition already held.
 */
package de.tallator.bibflirt.ui.main

import android.view.View
import de.tallator.bibflirt.network.MyRetrofit
import de.tallator.bibflirt.ui.chat.ChatActivity
import de.tallator.bibflirt.ui.dm.DirectMessageActivity

/**
 * Coroutine body of `DejavuAdapter.ViewHolderDejavu.onDMClicked`: looks up the chat with the user,
 * then opens it, or a new direct message if there is none.
 */
internal suspend fun dejavuDmClick(
    userId: Int,
    holder: DejavuAdapter.ViewHolderDejavu,
    adapter: DejavuAdapter,
    view: View
) {
    try {
        val wrappedResponse = MyRetrofit.api.getLatestChat(userId)

        if (wrappedResponse.isSuccessful) {
            // The !! throws on a successful response with no body. In that case finally still
            // runs, and the exception propagates afterwards.
            val chatId = wrappedResponse.body()!!
            holder.lastPosition = chatId.chat_id
            adapter.realm.executeTransaction {
                val base = holder.base
                if (holder.lastPosition != 0 && base != null) {
                    it.copyToRealmOrUpdate(base)
                }
            }
        }
    } finally {
        view.isClickable = true
        adapter.streamCommunicator.dismiss()

        if (!adapter.activity.isFinishing) {
            if (DejavuAdapter.isActionable(holder.base)) {
                val chatId = holder.lastPosition
                // A chat_id of 0 means no chat exists, so DirectMessageActivity is started
                // instead.
                if (chatId != 0) {
                    ChatActivity.ChatStarter.startChat(adapter.activity, chatId)
                } else {
                    val activity = adapter.activity
                    val intent = DirectMessageActivity.IntentFactory.createIntent(activity, holder.base!!.dejavu!!.uri)
                    activity.startActivityForResult(intent, 1337)
                }
            } else {
                adapter.showErrorToast()
            }
        }
    }
}
