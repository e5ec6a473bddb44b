/*
 * Asks the API for the chat that belongs to a flirt. If a body comes back, it either shows a
 * deleted-flirt toast when the body's error flag is set, or starts ChatActivity with the returned
 * chat. Without a body it branches on the HTTP status. adapter.streamCommunicator is dismissed at
 * the end whether the request succeeds, fails, or throws an Exception.
 */
package de.tallator.bibflirt.ui.main

import app.core.AppContextHolder
import app.core.ToastFactory
import de.tallator.bibflirt.R
import de.tallator.bibflirt.network.MyRetrofit
import de.tallator.bibflirt.ui.chat.ChatActivity
import java.net.HttpURLConnection
import timber.log.Timber

/**
 * Coroutine body of `ZenreNixAdapter.NoteViewHolder.getChatIdFromFlirt`.
 * Fetches the chat id for a flirt and opens the chat, or reports why it can't.
 */
internal suspend fun chatIdFromFlirt(flirtId: Int, holder: ZenreNixAdapter.NoteViewHolder, adapter: ZenreNixAdapter) {
    try {
        val response = MyRetrofit.api.getLantaRia(flirtId)
        val body = response.body()

        if (body !== null) {
            if (body.error) {
                val sQuestionMarks = AppContextHolder.get().resources.getText(R.string.hyperlocal_chat_deleted_flirt_message)
                ToastFactory.makeToast(0, sQuestionMarks).show()
            } else {
                val chat = body.chat
                // Starting the chat is skipped while adapter.fragment is finishing.
                if (!adapter.fragment.isFinishing) {
                    ChatActivity.ChatStarter.startChat(adapter.fragment, chat)
                }
            }
        } else {
            // With no body, 403 shows a connectivity toast and 404 opens a reply to the flirt. Any
            // other status does nothing before the final dismiss.
            when (response.code()) {
                HttpURLConnection.HTTP_FORBIDDEN -> {
                    val sQuestionMarks = AppContextHolder.get().resources.getText(R.string.misc_error_connectivity_misc)
                    ToastFactory.makeToast(0, sQuestionMarks).show()
                }
                HttpURLConnection.HTTP_NOT_FOUND -> {
                    holder.openReply(flirtId)
                }
            }
        }
    } catch (e: Exception) {
        // Failures are only logged, and control falls through to the dismiss below.
        Timber.e(e)
    }

    adapter.streamCommunicator.dismiss()
}
