/*
 * Sends a delete request for one user id and parses the result, from the body or else from the raw
 * response. Failures are only logged as a warning, so callers never learn of them.
 */
package de.tallator.bibflirt.ui.main

import de.tallator.bibflirt.models.ModelSuccess
import de.tallator.bibflirt.network.MyRetrofit
import logging.Log
import app.core.AppUtils
import util.openReader

class BlockUserFetch(
    private val userId: Int,
) {

    suspend fun run() {
        val response = MyRetrofit.api.deleteDejavu(userId)
        // Without a body the error body is parsed instead
        val (success, message) = response.body ?: try {
            checkNotNull(AppUtils.gson.fromJson(openReader(response), ModelSuccess::class.java))
        } catch (e: Throwable) {
            // If parsing fails, the exception message carries the response and its error body
            // text; a failure while reading that text is thrown instead, wrapping the read error.
            val text = try {
                response.errorBody?.let { "$response, ${it.string()}" } ?: response.toString()
            } catch (t: Throwable) {
                throw IllegalStateException("couldn't read error from response:$response", t)
            }
            throw IllegalStateException(text, e)
        }
        // A warning is logged if either the HTTP status is not 2xx or the parsed flag is false.
        if (!response.raw.isSuccessful || !success) {
            Log.w("Couldn't delete user %s: %s %s", userId, response.toString(), message)
        }
    }
}
