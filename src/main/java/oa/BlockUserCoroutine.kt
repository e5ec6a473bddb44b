/*
 * Sends deleteDejavu for the fragment's user, reads a ModelSuccess from the body or the error
 * body, and only logs a warning when the call reports failure.
 */
package oa

import app.util.JsonHelper
import app.util.errorBodyString
import de.tallator.bibflirt.models.ModelSuccess
import de.tallator.bibflirt.network.MyRetrofit
import de.tallator.bibflirt.ui.profile.other.OtherProfileFragment
import timber.log.Timber

suspend fun blockUserCoroutine(fragment: OtherProfileFragment) {
	val userId = fragment.userId
	val response = MyRetrofit.apiService.deleteDejavu(userId)
	// without a body the error body is parsed instead
	val body = response.b ?: try {
		// A null parse result throws here too, so it takes the same path as a parse failure below.
		checkNotNull(JsonHelper.parser().e(errorBodyString(response), ModelSuccess::class.java))
	} catch (e: Throwable) {
		// If the error body can't be parsed, the thrown exception carries the response text and
		// error body, with the parse failure as its cause.
		val errorString = try {
			val errorBody = response.c
			if (errorBody != null) "$response, ${errorBody.n()}" else response.toString()
		} catch (e2: Throwable) {
			throw IllegalStateException("couldn't read error from response:$response", e2)
		}
		throw IllegalStateException(errorString, e)
	}

	
	val (success, message) = body
			
		
	// Failure is only logged, never thrown, when response.a.t or the success flag is false.
	if (!response.a.t || !success) {
		Timber.w("Couldn't delete user %s: %s %s", fragment.userId, response.toString(), message)
	}
}
