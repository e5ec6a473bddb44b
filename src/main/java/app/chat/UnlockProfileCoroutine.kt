/*
 * Asks the server to reveal the chat partner's identity. On success it marks the adapter's chat as
 * revealed, switches the pending adapter to its unlocked state and shows a toast. A 403 resets the
 * pending adapter to unlock-ready with a "not allowed" toast, while other failures only toast. An
 * exception is logged and the pending adapter is reset to unlock-ready.
 */
package app.chat

import android.widget.Toast
import app.core.AppContextHolder
import app.core.ToastFactory
import de.tallator.bibflirt.R
import de.tallator.bibflirt.network.MyRetrofit
import de.tallator.bibflirt.ui.chat.ChatFragment
import logging.AppLog
import okhttp3.internal.EMPTY_REQUEST

internal suspend fun unlockProfile(fragment: ChatFragment) {
    try {
        val token = EMPTY_REQUEST
        val response = MyRetrofit.api.postChatIdentity(fragment.chatId, token)
        if (response.isSuccessful) {
            if (fragment.chatAdapter!!.chat != null) {
                fragment.chatAdapter!!.chat!!.identity_revealed = true
            }
            if (fragment.pendingAdapter != null) {
                fragment.pendingAdapter!!.showProfileUnlocked()
            }
            ToastFactory.makeToast(Toast.LENGTH_SHORT, AppContextHolder.application.resources.getText(R.string.fragment_conversation_profile_revealed)).show()
        } else {
            var messageToShow = fragment.context!!.resources.getString(R.string.misc_nochat_found)
            if (response.code() == 403) {
                fragment.pendingAdapter!!.showUnlockReady()
                messageToShow = fragment.context!!.resources.getString(R.string.misc_identity_notallowed)
            }
            ToastFactory.makeToast(Toast.LENGTH_SHORT, messageToShow).show()
        }
    } catch (e: Exception) {
        AppLog.error(null, e)
        fragment.pendingAdapter?.showUnlockReady()
    }
}
