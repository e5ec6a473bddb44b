/*
 * Runs the token request off the main thread and turns its outcome into callback calls. onStart
 * comes first. On success the token is parsed, saved and passed to onToken. On failure the error
 * kind and any decodable error body go to onError.
 */
package app.api

import logging.AppLog

import api.AccessTokenManager
import app.core.AppUtils
import de.tallator.bibflirt.models.ModelAccessTokenError
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun LoginService.post(params: Map<String, String?>) {
    var success = true
    callback.onStart()
    try {
        // postResult runs on the IO dispatcher; its success lambda writes the local flag, read
        // after withContext returns.
        val result = withContext(Dispatchers.IO) { postResult(params) { success = it } }
        callback.onFinish()
        AppLog.printer.info("result: %s", if (result != null) "received" else null)
        if (success && result != null) {
            val token = AccessTokenManager.parseAccessToken(result)
            AccessTokenManager.saveAccessToken(token)
            callback.onToken(token)
        } else {
            // A failure with no recorded kind is reported as NOTAVAILABLE.
            if (lastError == null) lastError = AuthErrorKind.NOTAVAILABLE
            if (lastError !== AuthErrorKind.WRONGUSERNAME) {
                AppLog.printer.warn(lastError!!.message)
            }
            // Error body decoding is best effort: a null, empty or malformed result gives a null
            // error model.
            val error = try {
                AppUtils.getGson().fromJson(result, ModelAccessTokenError::class.java)
            } catch (e: Exception) {
                null
            }
            callback.onError(lastError!!, error)
        }
    } catch (e: java.lang.Exception) {
        AppLog.printer.error(e)
        callback.onFinish()
        callback.onError(AuthErrorKind.CANCEL, null)
    }
}
