/*
 * Sends the app's API requests through OkHttp and handles authentication around them. It attaches
 * access tokens, posts JSON, form and multipart bodies, and maps error codes to token refreshes,
 * toasts, network-state logs or logout. executeRequest is the core path: it keeps each response
 * body in lastResponseBody and returns a stream over it. refreshToken reads that stream to a
 * string and closes the previous body. refreshAttempts is shared by executeWithAuth,
 * executeRequest and refreshToken to cap retries, and 401 refreshes from every instance are
 * serialized on the one InstanceHolder lock.
 */
package app.api

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.widget.Toast
import androidx.collection.ArrayMap
import androidx.fragment.app.FragmentActivity
import api.AccessTokenManager
import de.tallator.bibflirt.manager.HttpClients
import api.AppManager
import app.core.AppContextHolder
import app.core.AppScope
import app.core.PriceFormatter
import app.core.toastAsync
import app.core.renderRequestBody
import de.tallator.bibflirt.R
import de.tallator.bibflirt.models.ModelAccessToken
import de.tallator.bibflirt.network.MyRetrofit
import de.tallator.bibflirt.utils.NoNetworkException
import delegate.FragmentArgument
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging.AppLog
import okhttp3.FormBody
import okhttp3.Headers.Companion.headersOf
import okhttp3.HttpUrl
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.ResponseBody
import okio.BufferedSink
import okio.buffer
import okio.source
import java.io.File
import java.io.IOException
import java.io.InputStream

open class BaseWebservice(context: Context) {

    /**
     * Set by refreshToken to the stream that executeRequest returned;
     * CancelRequestContinuation.cancelRequest closes it.
     */
    var responseStream: InputStream? = null
    /**
     * Body of the latest executeRequest response. The returned stream reads from it, so it stays
     * open until clearSession or the next refreshToken call closes it.
     */
    var lastResponseBody: ResponseBody? = null
    /**
     * Counts token refreshes. executeWithAuth gives up once this reaches 2. refreshToken resets it
     * to 0 after any request that is not a refresh_token grant.
     */
    var refreshAttempts = 0

    /**
     * Nullable; methods that need resources or an activity dereference it with !! and throw if it
     * is null.
     */
    val weakContext: Context? by FragmentArgument(context)

    /**
     * Reads the whole stream as UTF-8 and closes it; a null stream throws NullPointerException.
     */
    fun readStream(stream: InputStream?): String {
        return stream!!.source().buffer().use { it.readUtf8() }
    }

    /** Ends this service's session state: closes the last response body and resets the refresh count. */
    fun clearSession() {
        lastResponseBody?.close()
        lastResponseBody = null
        refreshAttempts = 0
    }

    /**
     * Registers this service on AccessTokenProvider, then asks it for a token for weakContext with
     * no result handler.
     */
    fun refreshAccessToken(): ModelAccessToken {
        AccessTokenProvider.webservice = this
        return AccessTokenProvider.getAccessToken(weakContext!!, null)
    }

    /**
     * Posts the file as a single multipart part named picture (filename file.jpg, type image/jpeg)
     * and returns the response text. A non-2xx code closes the response and throws IOException,
     * and when offline it throws NoNetworkException.
     */
    fun uploadFile(file: File, url: HttpUrl): String {
        if (PriceFormatter.instance.isNetworkConnected()) {
            val body = MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addPart(
                    headersOf("Content-Disposition", "form-data; name=\"picture\"; filename=\"file.jpg\""),
                    FileRequestBody(file)
                )
                .build()

            val request = Request.Builder().url(url).post(body).build()

            var response = HttpClients.getClient(false)
                .newCall(request)
                .execute()

            if (!response.isSuccessful) {
                response.close()
                throw IOException("Unexpected code $response")
            }

            return response.body!!.string()
        } else throw NoNetworkException(weakContext!!.resources.getString(R.string.misc_error_connectivity_none))
    }

    /**
     * Sends method as the JSON request body and every entry of params as query parameters. Only
     * code 200 returns the body. 401 and 406 expire the token, refresh it and retry, while other
     * codes, 201 included, close the response and throw IOException.
     */
    fun executeWithAuth(method: String?, url: HttpUrl, params: ArrayMap<String, String?>, addToken: Boolean, useClient: Boolean): String {
        if (addToken) {
            // Writes into the caller's map, so on a retry this line overwrites access_token with
            // the refreshed one.
            params["access_token"] = refreshAccessToken().access_token
        }
        val finalUrl = url.addQueryParams(params)

        if (PriceFormatter.instance.isNetworkConnected()) {
            val client = HttpClients.getClient(useClient)
            val request = Request.Builder().url(finalUrl).post(method!!.toRequestBody(MyRetrofit.jsonMediaType)).build()

            val response = client.newCall(request).execute()
            when (response.code) {
                200 -> return response.body!!.string()
                401, 406 -> {
                    response.close()
                    refreshAttempts++
                    if (refreshAttempts < 2) {
                        AccessTokenManager.expireAccessToken()
                        refreshAccessToken()
                        logNetworkState(response, null)
                        // The retry passes false for useClient, whatever the caller gave.
                        return executeWithAuth(method, url, params, addToken, false)
                    } else throw IOException("${response.code}, ${response.message}, $finalUrl")
                }
                else -> {
                    response.close()
                    throw IOException("${response.code}, ${response.message}, $finalUrl")
                }
            }
        } else throw NoNetworkException(weakContext!!.resources.getString(R.string.misc_error_connectivity_none))
    }

    /**
     * Executes the request and returns its whole body as text. Every error path in executeRequest
     * throws before the reset below, so only a completed read can reset refreshAttempts.
     */
    @Throws(IOException::class)
    fun refreshToken(request: Request): String {
        val url = request.url
        val context = weakContext
        if (PriceFormatter.instance.isNetworkConnected()) {
            // closes the body of the previous response once the new one is read
            val result = lastResponseBody.use {
                responseStream = executeRequest(request)
                readStream(responseStream)
            }
            // A refresh grant is recognized in either the URL or the rendered form body.
            if (!url.toString().contains("refresh_token") && !request.renderRequestBody().contains("grant_type=refresh_token")) {
                refreshAttempts = 0
            }
            return result
        } else {
            throw NoNetworkException(context!!.resources.getString(R.string.misc_error_connectivity_none))
        }
    }

    /**
     * Executes the request and returns a stream over a successful body. Non-2xx codes throw
     * IOException. The exception is a 401 for an expired token, which refreshes the token and
     * returns the stream of the reissued request. A 400 may log the user out, and codes other than
     * 400 and 401 show a generic error toast.
     */
    @Throws(IOException::class)
    fun executeRequest(request: Request): InputStream {
        val response = HttpClients.getClient(false).newCall(request).execute()
        val url = response.request.url
        val context = weakContext
        lastResponseBody = response.body

        if (response.isSuccessful) {
            return lastResponseBody!!.source().inputStream()
        }

        val requestBody = response.request.renderRequestBody()
        val code = response.code
        if (code == 400) {
            // an invalid refresh token while an activity is shown logs the user out
            var loggedOut = true
            // Reading the error body here consumes it, so the checks that follow use only the
            // rendered request body.
            if (readStream(lastResponseBody!!.source().inputStream()).contains("Invalid refresh token")) {
                val activity = weakContext
                if (activity is FragmentActivity && !activity.isFinishing) {
                    AppManager.logout(weakContext!!)
                    logNetworkState(response, "LOGOUT")
                } else {
                    loggedOut = false
                }
            } else {
                loggedOut = false
            }
            // A failed refresh grant logs out through the application context even when no
            // activity is showing, and a password grant's 400 is not logged. When the logout above
            // already ran, the else-if branch logs once more unless the request was a password
            // grant.
            if (!loggedOut && requestBody.contains("grant_type=refresh_token")) {
                toastAsync(R.string.activity_login_failed_try_again, Toast.LENGTH_SHORT)
                AppManager.logout(AppContextHolder.application)
                logNetworkState(response, "LOGOUT")
            } else if (!requestBody.contains("grant_type=password")) {
                logNetworkState(response, null)
            }
            throw IOException("400")
        }
        if (code != 401) {
            toastAsync(R.string.misc_error_connectivity_misc, Toast.LENGTH_SHORT)
            logNetworkState(response, null)
            throw IOException("error response code: ${response.code}")
        }

        // Any 401 other than an expired token, or one arriving with refreshAttempts above 1,
        // refreshes through AccessTokenProvider once and throws. Logout follows if the stored
        // token is still not VALID. Trace: expired 401s arriving at counts 0 and 1 each refresh
        // and retry, raising the count to 1 and then 2. A third one arrives at 2 and lands here.
        if (!readStream(lastResponseBody!!.source().inputStream()).contains("The access token provided has expired.") || refreshAttempts > 1) {
            AccessTokenManager.expireAccessToken()
            refreshAccessToken()
            if (AccessTokenManager.loadAccessToken().state != AccessTokenManager.TokenState.VALID) {
                AppManager.logout(context!!)
                logNetworkState(response, "LOGOUT")
            } else {
                logNetworkState(response, null)
            }
            throw IOException("AccessToken invalid: 401")
        }

        AccessTokenManager.expireAccessToken()
        refreshAttempts++
        // a shared lock so that only one token refresh runs at a time
        if (InstanceHolder.instance == null) {
            InstanceHolder.instance = InstanceHolder()
        }
        val lock = InstanceHolder.instance!!
        // Reloading the token inside the lock lets a caller that waited reuse a token saved by the
        // previous holder instead of refreshing again.
        val token = synchronized(lock) {
            var current = AccessTokenManager.loadAccessToken()
            if (current.state != AccessTokenManager.TokenState.VALID) {
                // Recurses through refreshToken, whose refresh grant leaves refreshAttempts
                // unchanged; a 400 reply logs the user out through the 400 branch.
                current = AccessTokenManager.parseAccessToken(refreshToken(buildRefreshRequest(current.refresh_token)))
                AccessTokenManager.saveAccessToken(current)
            }
            current
        }
        val accessToken = token.access_token
        // The retry goes to the same URL, query included, as a new form post whose only field is
        // access_token; the original body is not resent.
        return executeFormRequest(url, mapOf(Pair("access_token", accessToken)))
    }

    /**
     * A null refreshToken makes buildFormRequest throw when it reaches value!!.
     */
    fun buildRefreshRequest(refreshToken: String?): Request {
        AppLog.debug("debug_oauth getRefreshTokenRequest")
        val params = ArrayMap<String, String?>()
        params["grant_type"] = "refresh_token"
        params["refresh_token"] = refreshToken

        addClientCredentials(weakContext, params)
        return buildFormRequest(LoginService.tokenUrl, params)
    }

    @Throws(IOException::class)
    fun executeFormRequest(url: HttpUrl, params: Map<String, String?>): InputStream {
        return executeRequest(buildFormRequest(url, params))
    }

    companion object RequestHelpers {
        /**
         * Reads client id and secret from string resources; a null context throws.
         */
        fun addClientCredentials(context: Context?, params: ArrayMap<String, String?>) {
            params["client_id"] = context!!.resources.getString(R.string.client_id)
            params["client_secret"] = context.resources.getString(R.string.client_secret)
        }

        /**
         * Appends parameters in map iteration order; a null value is logged and then still passed
         * to addQueryParameter.
         */
        fun HttpUrl.addQueryParams(params: Map<String, String?>): HttpUrl {
            var httpUrl = newBuilder()

            for ((key, value) in params) {
                if (value == null) {
                    AppLog.error("addQueryParams param for key: $key is null.")
                }
                httpUrl = httpUrl.addQueryParameter(key, value)
            }

            return httpUrl.build()
        }

        /**
         * Logs the active network's type and subtype, the masked response and the message at error
         * level. If the connectivity lookup throws, the exception is logged and the finally block
         * still logs, with whatever type values were set. Example: access_token=abc123&page=2 is
         * logged as access_token=***&page=2.
         */
        fun logNetworkState(response: Response, message: String?) {
            var info: NetworkInfo? = null
            var type: String? = null
            var subType: String? = null
            // the request url may carry the access token
            val loggedResponse = response.toString().replace(Regex("access_token=[^&}]*"), "access_token=***")

            try {
                info = (AppContextHolder.application.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
                info?.let {
                    type = it.typeName
                    subType = it.subtypeName
                }
            } catch (e: Exception) {
                AppLog.exception(null, e)
            } finally {
                AppLog.error(
                    "%s %s %s %s",
                    type, subType, loggedResponse, message
                )
            }
        }

        /**
         * The URL and every value must be non-null, or !! throws; the values become a urlencoded
         * form posted to url.
         */
        fun buildFormRequest(url: HttpUrl?, params: Map<String, String?>): Request {
            val formBody = FormBody.Builder()

            for ((key, value) in params) {
                formBody.add(key, value!!)
            }

            return Request.Builder().url(url!!).post(formBody.build()).build()
        }
    }

    /**
     * Used only as the monitor for token refreshes in executeRequest; the companion creates one,
     * and executeRequest creates another if it was set to null.
     */
    class InstanceHolder {
        companion object {
            var instance: InstanceHolder? = InstanceHolder()
        }
    }

    /**
     * writeTo opens a fresh file source on every call, so the body can be written again if OkHttp
     * needs to resend it.
     */
    class FileRequestBody(private val file: File) : RequestBody() {

        override fun contentType(): MediaType? {
            return "image/jpeg".toMediaType()
        }

        override fun writeTo(sink: BufferedSink) {
            file.source().buffer().use { it.readAll(sink) }
        }
    }
}
