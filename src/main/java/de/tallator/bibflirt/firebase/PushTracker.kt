/*
 * Acknowledges a push by posting a body to an endpoint keyed by psId. The work runs on an IO
 * coroutine that the caller neither waits for nor hears back from. The request reuses the shared
 * HTTP client and the API's content type.
 */
@file:JvmName("PushTracker")

package de.tallator.bibflirt.firebase

import de.tallator.bibflirt.manager.HttpClients
import de.tallator.bibflirt.network.MyRetrofit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.IOException
import java.nio.charset.Charset

/**
 * Fire-and-forget acknowledgement on IO; the response is closed here without being checked.
 */
internal fun send(psId: String, postBody: String) {
	GlobalScope.launch(Dispatchers.IO) {
		val client = HttpClients.getClient()
		val contentType = MyRetrofit.getContentType()
		// UTF-8 is the default charset. A content type without a charset gets "charset=utf-8"
		// appended, so the header matches the bytes. One that names a charset is encoded with that
		// charset instead.
		var charset: Charset = Charsets.UTF_8
		var mediaType = contentType
		if (mediaType != null) {
			val mediaCharset = mediaType.charset()
			if (mediaCharset == null) {
				mediaType = "$mediaType; charset=utf-8".toMediaTypeOrNull()
			} else {
				charset = mediaCharset
			}
		}
		val bytes = postBody.toByteArray(charset)
		// The whole byte array is used, from offset 0 to its length. A null media type leaves the
		// body with no content type.
		val requestBody = bytes.toRequestBody(mediaType, 0, bytes.size)

		val request = Request.Builder()
			.url("https://notify.example/v1/ack/$psId")
			.post(requestBody)
			.build()
		try {
			// The use block only closes the response, so the connection is released.
			client.newCall(request).execute().use { }
		} catch (e: IOException) {
			// Fire-and-forget: a failed acknowledgement is dropped.
		}
	}
}
