/*
 * Posts the source string as JSON to an ack path keyed by ackId, and suspends until OkHttp
 * answers. The call is enqueued with the continuation wrapped in ContinuationCallback, and
 * cancelling the coroutine is passed to CancelCallOnCancel.
 */
package app.firebase

import de.tallator.bibflirt.manager.HttpClients
import app.core.CancelCallOnCancel
import app.core.ContinuationCallback
import de.tallator.bibflirt.network.MyRetrofit
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

class PushAckSender(private val ackId: String, private val source: String) {
    suspend fun send() {
        val client = HttpClients.getClient(false)
        // Trailing slashes are trimmed from the host, so exactly one slash precedes v1.
        val request = Request.Builder()
            .url("${ackHost()}/v1/ack/$ackId")
            .post(source.toRequestBody(MyRetrofit.getJsonMediaType()))
            .build()
        val call = client.newCall(request)
        suspendCancellableCoroutine<Response> { continuation ->
            call.enqueue(ContinuationCallback(continuation))
            continuation.invokeOnCancellation(CancelCallOnCancel(call))
        }.close()
    }

    // Setting: the system property bibflirt.base.url, when set, is the ack host too.
    private fun ackHost() = System.getProperty("bibflirt.base.url")?.trimEnd('/') ?: "https://pushservice.example"
}
