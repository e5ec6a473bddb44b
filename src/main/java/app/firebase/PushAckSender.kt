package app.firebase

import api.HttpClients
import app.core.CancelCallOnCancel
import app.core.ContinuationCallback
import de.tallator.bibflirt.network.MyRetrofit
import kotlinx.coroutines.suspendCancellableCoroutine
import vd.a0_2
import vd.t_2
import vd.z

/**
 * Posts source as JSON to the ack endpoint for ackId.
 */
class PushAckSender(private val ackId: String, private val source: String) {
    suspend fun send() {
        val client = HttpClients.getClient(false)
        val request = z(
            t_2.a_2().f(null, "${ackHost()}/v1/ack/$ackId").b(),
            body = a0_2.a_2.a(source, MyRetrofit.getJsonMediaType())
        )
        val call = client.a(request)
        // Suspends until the callback resumes. Cancelling the coroutine hands the call to
        // CancelCallOnCancel.
        suspendCancellableCoroutine<Unit> { continuation ->
            call.o(ContinuationCallback(continuation))
            continuation.invokeOnCancellation(CancelCallOnCancel(call))
        }
    }

    // Setting: the system property bibflirt.base.url, when set, is the ack host too.
    private fun ackHost() = System.getProperty("bibflirt.base.url")?.trimEnd('/') ?: "https://pushservice.example"
}
