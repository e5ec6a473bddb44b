/*
 * Returns an OAuth access token either synchronously, when no callback is given, or through
 * LoginService and a TokenListener. Both paths load the stored token from AccessTokenManager and
 * branch on its state. NONEXISTENT requests a client-credentials token, EXPIRED exchanges the
 * refresh token, and VALID hands back the stored token. Only the synchronous path saves a new
 * token here and returns a real one. The callback path always returns an empty ModelAccessToken
 * and delivers the token through the listener.
 */
package app.api

import android.content.Context
import api.AccessTokenManager
import api.AppManager
import androidx.collection.ArrayMap
import app.core.PriceFormatter
import app.core.AppUtils
import de.tallator.bibflirt.R
import de.tallator.bibflirt.models.ModelAccessToken
import de.tallator.bibflirt.utils.FatalException
import de.tallator.bibflirt.utils.NoNetworkException
import java.time.Instant
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging.AppLog
import app.core.AppScope
import app.core.CrashlyticsLogger
import app.core.TimeFormatter

object AccessTokenProvider {

    /**
     * Read only by the synchronous NONEXISTENT and EXPIRED branches. Reading it before it is
     * assigned throws UninitializedPropertyAccessException.
     */
    lateinit var webservice: BaseWebservice

    fun getAccessToken(context: Context, callback: TokenListener?): ModelAccessToken {
        return if (callback == null) {
            val modelAccessToken = AccessTokenManager.loadAccessToken()
            when (modelAccessToken.state) {
                AccessTokenManager.TokenState.NONEXISTENT -> {
                    AppLog.printer.info("NONEXISTENT")
                    CrashlyticsLogger.setKey("at", "non")
                    val service = webservice
                    AppLog.printer.info("debug_oauth getAnonymousAccessToken")
                    // The form carries grant_type=client_credentials, and
                    // BaseWebservice.addClientCredentials adds the client credentials to it.
                    val params = ArrayMap<String, String?>()
                    params["grant_type"] = "client_credentials"
                    BaseWebservice.addClientCredentials(service.weakContext, params)
                    val serviceContext = service.weakContext
                    // Connectivity is checked before any request is sent. The error message is
                    // read from the service's weakContext, which must be non-null at this point.
                    if (!PriceFormatter.instance.isNetworkConnected()) {
                        val message = serviceContext!!.resources.getString(R.string.misc_error_connectivity_none)
                        throw NoNetworkException(message)
                    }
                    val tokenUrl = LoginService.tokenUrl
                    val body = service.lastResponseBody.use {
                        service.readStream(service.executeFormRequest(tokenUrl, params))
                    }
                    // refreshAttempts is reset to 0 unless the token URL contains "refresh_token".
                    if (!tokenUrl.toString().contains("refresh_token")) {
                        service.refreshAttempts = 0
                    }
                    // If parsing fails, the body is logged and an empty ModelAccessToken is used
                    // instead. That empty token is still saved and returned, whereas the EXPIRED
                    // branch rethrows on the same failure.
                    val token = try {
                        AppUtils.getGson().fromJson(body, ModelAccessToken::class.java)!!
                    } catch (e: Exception) {
                        AppLog.printer.error(body, e)
                        ModelAccessToken()
                    }
                    AccessTokenManager.saveAccessToken(token)
                    token
                }

                AccessTokenManager.TokenState.EXPIRED -> {
                    AppLog.printer.info("STATE_EXPIRED")
                    CrashlyticsLogger.setKey("at", "exp")
                    val service = webservice
                    val refreshToken = modelAccessToken.refresh_token
                    // Without a refresh token the session is ended and the failure reported.
                    if (refreshToken == null) {
                        // clearSession runs on the IO dispatcher and is not awaited, so logout and
                        // the throw go ahead immediately.
                        AppScope.scope.launch(Dispatchers.IO) { service.clearSession() }
                        val serviceContext = service.weakContext!!
                        AppManager.logout(serviceContext)
                        CrashlyticsLogger.setKey("token_debug", modelAccessToken.toString())
                        // created_at is multiplied by 1000 and passed to Instant.ofEpochMilli, so
                        // it is read as seconds. For example, 90 becomes 90000 ms.
                        val createdAt = modelAccessToken.created_at * 1000
                        val exception = FatalException(
                            "no refresh token " +
                                    TimeFormatter.isoFormatter.value.format(Instant.ofEpochMilli(createdAt))
                        )
                        AppLog.printer.error(null, exception)
                        throw exception
                    }
                    // Exchanges the stored refresh token for a new token. A body that fails to
                    // parse is logged and rethrown, leaving the stored token in place.
                    val body = service.refreshToken(service.buildRefreshRequest(refreshToken))
                    val token = try {
                        AppUtils.getGson().fromJson(body, ModelAccessToken::class.java)!!
                    } catch (e: Exception) {
                        AppLog.printer.error(body, e)
                        throw e
                    }
                    AccessTokenManager.saveAccessToken(token)
                    token
                }

                // No network call is made; the stored token is returned as it is.
                AccessTokenManager.TokenState.VALID -> {
                    AppLog.printer.info("STATE_VALID")
                    CrashlyticsLogger.setKey("at", "ok")
                    modelAccessToken
                }
            }
        } else {
            // The callback is given to LoginService, which delivers the result through the
            // listener rather than through the return value.
            val loginService = LoginService(context, callback)
            val currentToken = AccessTokenManager.loadAccessToken()
            AppLog.printer.info(currentToken.state.toString())
            when (currentToken.state) {
                AccessTokenManager.TokenState.NONEXISTENT -> {
                    AppLog.printer.info("debug_oauth getNewAccessToken")
                    val params = ArrayMap<String, String?>()
                    params["grant_type"] = "client_credentials"
                    BaseWebservice.addClientCredentials(loginService.context, params)
                    loginService.submitLogin(params)
                }

                AccessTokenManager.TokenState.EXPIRED -> {
                    // The object's monitor is held while the refresh request is built and
                    // submitted, so two callers in this branch cannot submit at the same time. The
                    // NONEXISTENT branch and the synchronous path do not take this lock.
                    synchronized(this) {
                        AppLog.printer.info("debug_oauth getRefreshedAccessToken")
                        val params = ArrayMap<String, String?>()
                        params["grant_type"] = "refresh_token"
                        // The refresh token may be null, and the nullable ArrayMap stores it as
                        // null.
                        params["refresh_token"] = currentToken.refresh_token
                        BaseWebservice.addClientCredentials(loginService.context, params)
                        loginService.submitLogin(params)
                    }
                }

                AccessTokenManager.TokenState.VALID -> {
                    // onToken is called directly on the calling thread, with no request.
                    loginService.callback.onToken(currentToken)
                }
            }
            // Every callback-mode call returns an empty token, so callers must take the token from
            // the listener.
            ModelAccessToken()
        }
    }
}
