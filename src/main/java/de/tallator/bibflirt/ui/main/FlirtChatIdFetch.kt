/*
 * Fetches the chat id for one flirt and acts on the result. A body with its error flag set shows a
 * toast. A body without it stores the id on the holder's item and opens the chat screen. With no
 * body, the action depends on the status code. Every exception is caught and logged, so run always
 * reaches the adapter's completion callback.
 */
package de.tallator.bibflirt.ui.main

import api.ApiResponse
import de.tallator.bibflirt.R
import de.tallator.bibflirt.models.hyperlocal.ModelNoteChatId
import de.tallator.bibflirt.network.MyRetrofit
import de.tallator.bibflirt.ui.chat.ChatActivity
import logging.Log
import app.core.AppContextHolder
import app.core.ToastFactory

class FlirtChatIdFetch(
    private val flirtId: Int,
    private val adapter: NotesAdapter,
    private val holder: NotesAdapter.ViewHolderNote
) {

    private suspend fun handleResponse(response: ApiResponse<ModelNoteChatId>) {
        try {
            val chat = response.body
            if (chat != null) {
                if (chat.error) {
                    ToastFactory.info(
                        0,
                        AppContextHolder.application.resources.getText(R.string.hyperlocal_chat_deleted_flirt_message)
                    ).show()
                } else {
                    val id = chat.chat
                    de.tallator.bibflirt.R {
                        holder.item.chat = id
                    }
                    // Starting a screen from an activity that is already finishing is skipped; the
                    // id is still stored on the item.
                    if (!holder.adapter.activity.isFinishing) {
                        ChatActivity.start(
                            holder.adapter.activity,
                            id,
                        )
                    }
                }
            } else {
                // A 404 opens the reply flow for this flirt and a 403 shows a connectivity toast.
                // Any other code without a body does nothing.
                when (response.raw.code) {
                    404 -> {
                        holder.openReply(flirtId)
                    }

                    403 -> ToastFactory.info(0, AppContextHolder.application.resources.getText(R.string.misc_error_connectivity_misc)).show()
                }
            }
        } catch (e: Exception) {
            Log.e(null, e)
        }
    }

    suspend fun run() {
        try {
            val response = MyRetrofit.api.getLantaRia(flirtId)
            handleResponse(response)
        } catch (t: Exception) {
            Log.e(null, t)
        }
        // This sits outside the try, so the stream communicator hears of completion after both
        // success and failure.
        adapter.streamCommunicator.onRequestFinished()
    }
}
