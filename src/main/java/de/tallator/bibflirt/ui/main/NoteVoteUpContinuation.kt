/*
 * Posts a like for the holder's current note. When the server rejects it, the code shows the
 * result text taken from the body, or from the error body parsed with Gson, and dismisses the
 * note. A successful like does nothing further. Any Exception from the request or the parsing is
 * logged and also dismisses the note. adapter.likeInProgress is cleared in the outer finally on
 * every path.
 */
package de.tallator.bibflirt.ui.main

import core.GsonProvider
import core.ResponseUtils
import app.core.ToastFactory
import de.tallator.bibflirt.models.ModelResult
import de.tallator.bibflirt.network.MyRetrofit
import okhttp3.internal.EMPTY_REQUEST
import timber.log.Timber

/**
 * Coroutine body of `NotesAdapter.ViewHolderNote.voteUp`.
 * Executes the `postVoteLike` call and handles the result / failure paths.
 */
internal suspend fun noteVoteUp(holder: NotesAdapter.ViewHolderNote, adapter: NotesAdapter) {
    try {
        try {
            val response = MyRetrofit.api.postVoteLike(holder.currentNote().uri, EMPTY_REQUEST)
            if (!response.isSuccessful) {
                // When there is no body, the error body is decoded as ModelResult. checkNotNull
                // turns a null parse into an exception, so the catch below builds a message.
                val result = response.body() ?: try {
                    checkNotNull(
                        GsonProvider.gson().fromJson(ResponseUtils.errorBodyString(response), ModelResult::class.java)
                    )
                } catch (e: Throwable) {
                    // Falls back to the raw error body as the exception message
                    val message = try {
                        val errorBody = response.errorBody()
                        if (errorBody != null) {
                            "$response, ${errorBody.string()}"
                        } else {
                            response.toString()
                        }
                    } catch (readError: Throwable) {
                        // A failure while reading the error body becomes the thrown exception,
                        // which the outer catch logs before dismissing the note.
                        throw IllegalStateException("couldn't read error from response:$response", readError)
                    }
                    throw IllegalStateException(message, e)
                }
                ToastFactory.makeToast(0, result.result).show()
                holder.dismissNote()
            }
        } catch (e: Exception) {
            Timber.e(e)
            holder.dismissNote()
        }
    } finally {
        adapter.likeInProgress = false
    }
}
