/*
 * Bridges an asynchronous OkHttp call to a suspended coroutine: a response resumes it with the
 * Response, and a failure resumes it with the IOException.
 */
package app.core

import kotlinx.coroutines.CancellableContinuation
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class ContinuationCallback(private val continuation: CancellableContinuation<Response>) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        // A failure reported for a call that was already cancelled does not resume the
        // continuation.
        if (!call.isCanceled()) {
            this.continuation.resumeWithException(e)
        }
    }

    override fun onResponse(call: Call, response: Response) {
        this.continuation.resume(response)
    }
}
