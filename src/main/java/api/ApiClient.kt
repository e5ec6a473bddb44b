/*
 * Sends blocking OkHttp calls to the app's API and handles auth failures around them. Form posts
 * go through executeRequest, which returns the body stream on success; on a 400 or 401 it may log
 * the user out, or refresh the access token under a shared lock and retry. JSON posts go through
 * postWithRetry, which retries once after reloading the stored token. Each instance keeps state:
 * retryCount counts retries on both paths and is cleared only by refreshAccessToken, while
 * lastBody and stream hold the latest response so it can be closed or cut off.
 */
package api

import android.content.Context
import android.net.ConnectivityManager
import android.widget.Toast
import androidx.collection.ArrayMap
import androidx.fragment.app.FragmentActivity
import app.analytics.AccessTokenHelper
import app.delegates.WeakReferenceDelegate
import app.util.AppContext
import app.util.AppContext2
import app.util.AppScope
import app.util.requestToString
import auth.AccessTokenManager
import auth.HttpClientProvider
import auth.LogoutHelper
import de.tallator.bibflirt.R
import de.tallator.bibflirt.models.ModelAccessToken
import de.tallator.bibflirt.network.MyRetrofit
import de.tallator.bibflirt.utils.NoNetworkException
import java.io.File
import java.io.IOException
import java.io.InputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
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
import timber.log.Timber

open class ApiClient(context: Context) {
    /**
     * Nullable; every method below that reads weakContext!! throws if it is null when it runs.
     */
    val weakContext: Context? by WeakReferenceDelegate(context)
    /**
     * Body of the latest executeRequest response; refreshAccessToken closes the previous one
     * through use.
     */
    var lastBody: ResponseBody? = null
    /**
     * Retry counter shared by the 401 refresh in executeRequest and by postWithRetry; only
     * refreshAccessToken resets it, and only for requests that are not refresh-token grants.
     */
    var retryCount = 0
    /**
     * Stream last opened by refreshAccessToken; CancelRequestJob closes it to stop a read in
     * progress.
     */
    var stream: InputStream? = null

    /**
     * Blocking: sends params as a url-encoded form POST and returns the raw stream from
     * executeRequest, which the caller must read and close.
     */
    @Throws(IOException::class)
    fun requestStream(url: HttpUrl, params: Map<String, String>): InputStream {
        val request = buildFormPost(url, params)
        return executeRequest(request)
    }

    @Throws(IOException::class)
    fun executeRequest(request: Request): InputStream {
        // The call is synchronous, so on Android it must run off the main thread.
        val response = HttpClientProvider.get(true).newCall(request).execute()

        // Taken from the request that produced the response, so a 401 retry posts to this same
        // URL.
        val url = response.request.url
        val context = weakContext

        lastBody = response.body!!
        when {
            response.isSuccessful -> {
                // The caller owns this stream; lastBody still points to the same body.
                return lastBody!!.byteStream()
            }
            else -> {
                val req = requestToString(response.request)
                when {
                    response.code == 400 -> {
                        var loggedOut = false
                        // readBody consumes and closes the body, so each branch checks the error
                        // text only once.
                        if (readBody(lastBody!!.byteStream()).contains("Invalid refresh token")) {
                            val currentContext = weakContext
                            // Logout on an invalid refresh token happens here only when the
                            // context is a FragmentActivity that is not finishing; otherwise the
                            // refresh-token branch below handles it.
                            if (currentContext is FragmentActivity && !currentContext.isFinishing) {
                                LogoutHelper.logout(weakContext!!)
                                loggedOut = true
                                logNetworkState(response, "LOGOUT")
                            }
                        }
                        when {
                            // A failed refresh-token grant that the check above did not already
                            // log out shows a toast on the main thread and logs out with the
                            // application context.
                            !loggedOut && req.contains("grant_type=refresh_token") -> {
                                AppScope.launch(Dispatchers.Main.immediate) {
                                    Toast.makeText(AppContext.get(), R.string.activity_login_failed_try_again,
                                            Toast.LENGTH_SHORT).show()
                                }
                                LogoutHelper.logout(AppContext.get())
                                logNetworkState(response, "LOGOUT")
                            }

                            // A failed password grant is neither logged out nor logged here, but
                            // like every 400 it still ends in the exception below.
                            req.contains("grant_type=password") -> {

                            }

                            else -> {
                                logNetworkState(response, null)
                            }
                        }
                        // Every 400 ends here, whichever branch ran, so callers only see the
                        // status code.
                        throw IOException("400")
                    }
                    response.code == 401 -> {
                        // This path is final for any 401 other than an expired token, and for an
                        // expired token once retryCount is above 1. The cached token is dropped
                        // and reloaded, and the user is logged out if the reloaded token is still
                        // not valid. Example: retryCount 2 with an expired token takes this path.
                        if (!readBody(lastBody!!.byteStream()).contains("The access token provided has expired.")
                                || retryCount > 1) {
                            AccessTokenManager.invalidate()
                            loadStoredToken()
                            if (AccessTokenManager.getState() != AccessTokenManager.State.VALID) {
                                LogoutHelper.logout(context!!)
                                logNetworkState(response, "LOGOUT")
                            } else {
                                logNetworkState(response, null)
                            }
                            throw IOException("AccessToken invalid: 401")
                        } else {
                            // Expired token with retryCount 0 or 1: drop the cached token, count
                            // the retry and refresh under the lock.
                            AccessTokenManager.invalidate()
                            retryCount++

                            if (TokenLock.instance == null) {
                                TokenLock.instance = TokenLock()
                            }
                            // Threads wait on the one TokenLock instance. A thread that enters
                            // after another has refreshed finds a valid token and skips a second
                            // refresh.
                            val token = synchronized(TokenLock.instance!!) {
                                var current = AccessTokenManager.getToken()
                                if (current.getState() != AccessTokenManager.State.VALID) {
                                    // refresh token
                                    val refreshTokenRequest = getRefreshTokenRequest(current.refresh_token)
                                    // Nested call: refreshAccessToken runs executeRequest again
                                    // for the token endpoint, so a 400 there goes through the
                                    // refresh-token logout branch above.
                                    val refreshResult = refreshAccessToken(refreshTokenRequest)
                                    current = AccessTokenManager.fromJson(refreshResult)
                                    AccessTokenManager.save(current)
                                }
                                current
                            }
                            // The retry posts only the new access_token as form data to the
                            // original URL; the original request's other parameters are not sent.
                            return requestStream(url, mapOf("access_token" to token.access_token))
                        }
                    }

                    else -> {
                        // Any other non-success code shows a generic connectivity toast on the
                        // main thread, logs the network state, closes the response and throws.
                        AppScope.launch(Dispatchers.Main.immediate) {
                            Toast.makeText(AppContext.get(), R.string.misc_error_connectivity_misc,
                                    Toast.LENGTH_SHORT).show()
                        }
                        logNetworkState(response, null)
                        response.close()
                        throw IOException("error response code: ${response.code}")
                    }
                }
            }
        }
    }


    /**
     * Posts body as JSON to url, with params added as query parameters. Responses 401 and 406
     * retry once after the stored token is reloaded: with retryCount 0, a first failure raises it
     * to 1 and retries, and a second failure finds 1 and throws.
     */
    fun postWithRetry(body: String, url: HttpUrl, params: MutableMap<String, String>, addAccessToken: Boolean = true,
                      checkCertificate: Boolean = true): String {
        // This overwrites any access_token already in params, so each recursive retry picks up the
        // reloaded token.
        if (addAccessToken) params["access_token"] = loadStoredToken().access_token
        val updatedUrl = addQueryParams(url, params)

        // Checked before every attempt; when offline it throws NoNetworkException with the
        // localized no-connection message.
        return if (AppContext2.isNetworkConnected()) {
            val response =
                    HttpClientProvider.get(checkCertificate)
                            .newCall(Request.Builder().url(updatedUrl).post(body.toRequestBody(MyRetrofit.CONTENT_TYPE_JSON))
                                    .build()).execute()
            when (response.code) {
                200 -> {
                    // Only 200 counts as success; any other 2xx code falls to the else branch and
                    // throws.
                    response.body!!.string()
                }

                401, 406 -> {
                    response.close()
                    // The postfix increment compares the old value and then increments, whichever
                    // way the check goes.
                    if (retryCount++ >= 1) throw IOException("${response.code}, ${response.message}, $updatedUrl")
                    AccessTokenManager.invalidate()
                    loadStoredToken()
                    logNetworkState(response, null)
                    return postWithRetry(body, url, params, addAccessToken, checkCertificate)
                }

                else -> {
                    response.close()
                    throw IOException("${response.code}, ${response.message}, $updatedUrl")
                }
            }
        } else {
            throw NoNetworkException(weakContext!!.resources.getString(R.string.misc_error_connectivity_none))
        }
    }

    @Throws(IOException::class)
    fun refreshAccessToken(request: Request): String {
        if (AppContext2.isNetworkConnected()) {
            // use closes the body left by the previous executeRequest, captured before this call,
            // once the block ends; readBody closes the new stream.
            val string = lastBody.use {
                stream = executeRequest(request)
                readBody(stream)
            }
            // reset this counter only in case of a valid access token, not a refresh token
            if (!request.url.toString().contains("refresh_token") && !requestToString(request).contains("grant_type=refresh_token")) {
                retryCount = 0
            }
            return string
        } else {
            throw NoNetworkException(weakContext!!.resources.getString(R.string.misc_error_connectivity_none))
        }
    }

    /**
     * Reads the whole stream as UTF-8 and then closes it; a null stream throws.
     */
    fun readBody(stream: InputStream?): String = stream!!.source().buffer().use { it.readUtf8() }

    /**
     * Sends the file as one multipart part named picture, with the fixed filename file.jpg. A
     * non-2xx response is closed and turned into an IOException; otherwise the body text is
     * returned.
     */
    fun uploadPicture(file: File, url: HttpUrl): String = if (AppContext2.isNetworkConnected()) {
        val requestBody = MultipartBody.Builder().apply {
            setType(MultipartBody.FORM)
            addPart(headersOf("Content-Disposition", "form-data; name=\"picture\"; filename=\"file.jpg\""),
                            FileRequestBody(file))
        }.build()
        val request = Request.Builder().url(url).post(requestBody).build()

        val response = HttpClientProvider.get(true).newCall(request).execute()
        if (!response.isSuccessful) {
            response.close()
            throw IOException("Unexpected code $response")
        }
        response.body!!.string()
    } else {
        throw NoNetworkException(weakContext!!.resources.getString(R.string.misc_error_connectivity_none))
    }

    /**
     * Builds the refresh_token grant as a form post to TokenClient.tokenUrl, adding the client id
     * and secret from resources.
     */
    fun getRefreshTokenRequest(refreshToken: String): Request {
        Timber.d("debug_oauth getRefreshTokenRequest")
        val postfields = ArrayMap<String, String>()
        postfields["grant_type"] = "refresh_token"
        postfields["refresh_token"] = refreshToken
        ApiClient.addClientCredentials(weakContext!!, postfields)
        return buildFormPost(TokenClient.tokenUrl, postfields)
    }

    /**
     * Passes this client to AccessTokenHelper before asking it for the token; needs a non-null
     * context.
     */
    fun loadStoredToken(): ModelAccessToken {
        AccessTokenHelper.setWeakReferenceWebservice(this)
        return AccessTokenHelper.getAccessToken(weakContext!!, null)
    }

    /**
     * Shared monitor for the refresh block in executeRequest; the companion creates the instance
     * eagerly, and executeRequest recreates it if it has been set to null.
     */
    class TokenLock {
        companion object {
            var instance: TokenLock? = TokenLock()
        }
    }

    class FileRequestBody(val file: File) : RequestBody() {

        /**
         * Always image/jpeg, whatever the file holds.
         */
        override fun contentType(): MediaType {
            return "image/jpeg".toMediaType()
        }

        /**
         * Copies the whole file into the sink on each call; contentLength is not overridden, so
         * OkHttp treats the length as unknown.
         */
        override fun writeTo(sink: BufferedSink) {
            file.source().buffer().use { it.readAll(sink) }
        }
    }

    companion object Companion {
        /**
         * Appends each entry after any existing query parameters; a null value is logged and then
         * added as a bare name with no value.
         */
        fun addQueryParams(url: HttpUrl, params: Map<String, String?>): HttpUrl {
            val httpUrlBuilder = url.newBuilder()
            for ((key, value) in params) {
                if (value == null) {
                    Timber.e("addQueryParams param for key: $key is null.")
                }
                httpUrlBuilder.addQueryParameter(key, value)
            }
            return httpUrlBuilder.build()
        }

        fun addClientCredentials(context: Context, postfields: MutableMap<String, String>) {
            postfields["client_id"] = context.resources.getString(R.string.client_id)
            postfields["client_secret"] = context.resources.getString(R.string.client_secret)
        }

        /**
         * Logs the active network's type and subtype together with the response at error level.
         * The finally block logs even if the lookup throws, and both fields stay null when there
         * is no active network.
         */
        fun logNetworkState(response: Response, suffix: String?) {
            var typeName: String? = null
            var subtypeName: String? = null
            try {
                val connectivityManager = AppContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val activeNetworkInfo = connectivityManager.activeNetworkInfo
                if (activeNetworkInfo != null) {
                    typeName = activeNetworkInfo.typeName
                    subtypeName = activeNetworkInfo.subtypeName
                }
            } catch (ex: Exception) {
                Timber.e(ex)
            } finally {
                Timber.e("%s %s %s %s", typeName, subtypeName, response, suffix)
            }
        }

        /**
         * Url-encodes params into a form body in the map's iteration order and posts it to url.
         */
        fun buildFormPost(url: HttpUrl, params: Map<String, String>): Request {
            val formBody = FormBody.Builder()
            for ((key, value) in params) {
                formBody.add(key, value)
            }
            return Request.Builder().url(url).post(formBody.build()).build()
        }
    }
}
