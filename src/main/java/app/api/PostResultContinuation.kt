/*
 * Sends a form request with the given parameters to the token URL and returns the response text,
 * or null when nothing could be read. Failure goes two ways: setSuccess(false) tells the caller,
 * and lastError records the kind. An error field in the JSON maps to TIMEOUT, or WRONGUSERNAME for
 * invalid_grant. An IOException maps to MISSINGCONNECTIVITY. The stored lastResponse is closed
 * however the call ends.
 */
package app.api

import logging.AppLog
import app.core.AppUtils
import okio.buffer
import okio.source
import java.io.IOException

internal fun LoginService.postResult(
    params: Map<String, String?>,
    setSuccess: (Boolean) -> Unit
): String? {
    val request =
        BaseWebservice.buildFormRequest(LoginService.tokenUrl, params)
    return try {
        var result: String? = null
        val json = try {
            val stream = LoginService.performRequest(this, request)
            if (lastError != null) {
                // An error is already recorded: keep the raw body instead of parsing it
                result = stream!!.source().buffer().use { it.readUtf8() }
                setSuccess(false)
                null
            } else {
                val parsed = LoginService.parseResponse(this, stream)
                if (parsed.has("error")) {
                    result = AppUtils.getGson().toJson(parsed)
                    setSuccess(false)
                    // Any error field other than invalid_grant is reported as TIMEOUT.
                    lastError = AuthErrorKind.TIMEOUT
                    if ("invalid_grant" == parsed.get("error").asString) {
                        lastError = AuthErrorKind.WRONGUSERNAME
                    }
                }
                parsed
            }
        } catch (e: IOException) {
            setSuccess(false)
            lastError = AuthErrorKind.MISSINGCONNECTIVITY
            AppLog.printer.error(e)
            null
        }
        // Parsed JSON text wins when parsing ran; otherwise the raw body read in the error branch;
        // otherwise null after an IOException.
        json?.toString() ?: result
    } finally {
        lastResponse?.close()
    }
}
