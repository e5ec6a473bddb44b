/*
 * Sends a delete request for the shown user through the shared Retrofit API, and logs a debug line
 * when the HTTP status or the returned success flag is false. The result is a ModelSuccess read
 * from the body, or from the error body when the body is null. If neither can be read, the call
 * throws instead of logging.
 */
package app.profile.other

import de.tallator.bibflirt.models.ModelSuccess
import de.tallator.bibflirt.network.MyRetrofit
import de.tallator.bibflirt.ui.profile.other.OtherProfileFragment
import logging.AppLog
import app.core.JsonUtils
import app.core.errorBodyString

class BlockUserSuspendFunction(private val fragment: OtherProfileFragment) {
    suspend operator fun invoke() {
        val response = MyRetrofit.getApi().deleteDejavu(fragment.userId)
        // Without a body, the error body is parsed as the result instead
        val body = response.body() ?: try {
            checkNotNull(JsonUtils.gson().fromJson(response.errorBodyString(), ModelSuccess::class.java))
        } catch (e: Throwable) {
            // Parsing failed, so the raw response and error text become the thrown message, with
            // the parse error kept as the cause.
            val message = try {
                response.errorBody()?.let { "$response, ${it.string()}" } ?: response.toString()
            } catch (e2: Throwable) {
                throw IllegalStateException("couldn't read error from response:$response", e2)
            }
            throw IllegalStateException(message, e)
        }
        // Destructuring takes success and errorMessage from the component order of ModelSuccess.
        val (success, errorMessage) = body
        if(!response.isSuccessful || !success) {
            AppLog.d("Couldn't delete user %s: %s %s", fragment.userId, response.toString(), errorMessage)
        }
    }
}
