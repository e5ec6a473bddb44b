/*
 * Cancellation handler that cancels the given OkHttp call whatever the cause, and swallows
 * anything cancel throws.
 */
package app.core

import okhttp3.Call

class CancelCallOnCancel(call: Call) : Function1<Throwable?, Unit> {
    private val call: Call = call

    override fun invoke(cause: Throwable?) {
        try {
            call.cancel()
        } catch (ignored: Throwable) {
        }
    }
}
