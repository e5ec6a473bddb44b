/*
 * Acknowledges a push by posting payload as JSON to the ack endpoint for ackId with a blocking
 * execute call. The response is closed at once, so its connection is released and its status and
 * body are never read.
 */
package app.push

import de.tallator.bibflirt.network.MyRetrofit
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import pusher.HttpClientProvider

class PushAckCoroutine(val ackId: String, val payload: String) {
    suspend fun send() {
        HttpClientProvider.getClient(false)
            .newCall(
                Request.Builder().url("https://pushservice.example/v1/ack/$ackId")
                    .post(payload.toRequestBody(MyRetrofit.getJsonMediaType()))
                    .build()
            )
            .execute()
            .close()
    }
}
