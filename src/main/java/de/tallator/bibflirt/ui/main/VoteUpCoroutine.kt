/*
 * Posts a like for holder.note.uri with an empty request body. On a successful response it changes
 * nothing. On a server rejection it shows the server's message and then rolls back.
 */
package de.tallator.bibflirt.ui.main

import app.core.AppUtils
import app.core.ToastFactory
import app.core.openReader
import de.tallator.bibflirt.models.ModelResult
import de.tallator.bibflirt.network.MyRetrofit
import logging.AppLog
import okhttp3.internal.EMPTY_REQUEST

/**
 * Any failure rolls the vote back. adapter.voteChanged is always cleared so later clicks are accepted
 * again.
 */
internal suspend fun voteUpCoroutine(holder: ZenreNixAdapter.NoteViewHolder, adapter: ZenreNixAdapter) {
    try {
        val response = MyRetrofit.getApi().postVoteLike(holder.note.uri, EMPTY_REQUEST)
        if (!response.isSuccessful) {
            var body: Any? = response.body()
            // An unsuccessful Retrofit response normally has no body, so this branch parses a
            // ModelResult through openReader.
            if (body == null) {
                // The message to show comes from the error body.
                try {
                    body = checkNotNull(AppUtils.getGson().fromJson(openReader(response), ModelResult::class.java))
                } catch (t: Throwable) {
                    val message = try {
                        response.errorBody()?.let { "$response, ${it.string()}" } ?: response.toString()
                    } catch (e: Throwable) {
                        throw IllegalStateException("couldn't read error from response:$response", e)
                    }
                    throw IllegalStateException(message, t)
                }
            }

            // The toast shows first and the rollback follows.
            ToastFactory.makeToast(0, (body as ModelResult).result).show()
            holder.rollbackVote()
        }
    } catch (e: Exception) {
        AppLog.printer.error(null, e)
        holder.rollbackVote()
    } finally {
        adapter.voteChanged = false
    }
}
