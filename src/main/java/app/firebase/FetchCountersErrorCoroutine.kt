/*
 * Logs a stored error's message twice at debug level, raw then prefixed.
 */
package app.firebase

import timber.log.Timber

class FetchCountersErrorCoroutine(private val error: Throwable) {
    suspend operator fun invoke() {
        Timber.d(error.message)
        Timber.d("FetchAndGetCountersUseCase error: %s", error.message)
    }
}
