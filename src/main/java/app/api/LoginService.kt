/*
 * Obtains OAuth tokens from tokenUrl. The login methods build a grant's form parameters, add
 * client credentials and launch post on AppScope. performRequest executes a request, records its
 * body and an AuthErrorKind on the service, and answers 401, 400 and 408 replies with token
 * refreshes, logout or error kinds. parseResponse then reads the returned stream into a
 * JsonObject. lastResponse and lastError describe only the latest performRequest call, which
 * clears lastError first.
 */
package app.api

import android.content.Context
import android.widget.Toast
import androidx.collection.ArrayMap
import androidx.collection.arrayMapOf
import api.AccessTokenManager
import de.tallator.bibflirt.manager.HttpClients
import api.AppManager
import com.google.gson.JsonElement
import com.google.gson.JsonIOException
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonSyntaxException
import com.google.gson.internal.Streams
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.MalformedJsonException
import app.core.AppContextHolder
import app.core.AppScope
import app.core.BaseUrlProvider
import app.core.toastAsync
import app.core.renderRequestBody
import de.tallator.bibflirt.R
import delegate.FragmentArgument
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.nio.charset.StandardCharsets
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging.AppLog
import okhttp3.HttpUrl
import okhttp3.Request
import okhttp3.ResponseBody
import okio.buffer
import okio.source

class LoginService(context: Context, callback: TokenListener) {

    /**
     * Body of the latest performRequest response; the stream that call returns reads from it,
     * except after a 401, whose text is already read into memory.
     */
    internal var lastResponse: ResponseBody? = null
    val context: Context? by FragmentArgument(context)
    /**
     * Same object as callback, typed as AuthCallback; the assignment compiles only because
     * TokenListener is a subtype of it.
     */
    val tokenCallback: AuthCallback = callback
    val callback: TokenListener = callback
    /**
     * Null after a successful performRequest; otherwise the kind chosen for the status code.
     */
    internal var lastError: AuthErrorKind? = null

    /**
     * Sends the given token under a dedicated grant type with a fixed device value, plus client
     * credentials.
     */
    fun loginWithFacebook(token: String) {
        AppLog.debug("debug_oauth getFacebookUserLoginToken")
        val params = ArrayMap<String, String?>().apply {
            put("facebook_access_token", token)
            put("grant_type", "http://www.spotted.de/oauth/v2/facebookgrant")
            put("device", "10019")
        }
        BaseWebservice.addClientCredentials(context, params)
        submitLogin(params)
    }

    /**
     * Password grant; a 400 reply to it makes performRequest set lastError to WRONGUSERNAME.
     */
    fun loginWithPassword(username: String, password: String) {
        AppLog.debug("debug_oauth getSimpleUserLoginToken")
        val params: ArrayMap<String, String?> = arrayMapOf(
            Pair("grant_type", "password"),
            Pair("username", username),
            Pair("password", password)
        )
        BaseWebservice.addClientCredentials(context, params)
        submitLogin(params)
    }

    /**
     * Main.immediate runs post at once, up to its first suspension, when already on the main
     * thread; otherwise it is dispatched.
     */
    fun submitLogin(params: Map<String, String?>) {
        AppScope.scope.launch(Dispatchers.Main.immediate) { post(params) }
    }

    companion object LoginCompanion {

        /**
         * Also the target of BaseWebservice.buildRefreshRequest.
         */
        @JvmField
        val tokenUrl: HttpUrl = BaseUrlProvider.getBaseUrl().newBuilder("oauth/v2/token")!!.build()

        /**
         * Parses the whole stream as one JSON document. Trailing content or malformed JSON ends in
         * JsonSyntaxException, and read failures end in JsonIOException. A document that is not an
         * object, such as null, makes asJsonObject throw.
         */
        @JvmStatic
        fun parseResponse(service: LoginService, stream: InputStream): JsonObject {
            val reader = InputStreamReader(stream, StandardCharsets.UTF_8)

            var jsonElement: JsonElement? = null
            try {
                val jsonReader = JsonReader(reader)
                jsonElement = Streams.parse(jsonReader)
                if (jsonElement !is JsonNull && jsonReader.peek() != JsonToken.END_DOCUMENT) {
                    throw JsonSyntaxException("Did not consume the entire document.")
                }
            } catch (e: MalformedJsonException) {
                throw JsonSyntaxException(e)
            } catch (e: IOException) {
                throw JsonIOException(e)
            } catch (e: NumberFormatException) {
                throw JsonSyntaxException(e)
            }
            return jsonElement!!.asJsonObject
        }

        @JvmStatic
        @Throws(IOException::class)
        fun performRequest(service: LoginService, request: Request): InputStream {
            // TIMEOUT is used both for 408 and for any error code not listed below.
            val errorKind = AuthErrorKind.TIMEOUT

            val response = HttpClients.getClient(false)
                .newCall(request)
                .execute()

            val requestUrl = request.url
            val code = response.code
            service.lastError = null
            service.lastResponse = response.body
            var contentStream = service.lastResponse!!.source().inputStream()

            if (!response.isSuccessful) {
                val body = request.renderRequestBody()
                when (code) {
                    HttpURLConnection.HTTP_UNAUTHORIZED -> {
                        service.lastError = AuthErrorKind.NOTAUTHORIZED
                        BaseWebservice.logNetworkState(response, "HTTP_UNAUTHORIZED")
                        // The body is read into memory for the check, and a new stream over those
                        // bytes replaces the consumed one so the caller still gets the text.
                        val contentString = contentStream.source().buffer().use { it.readUtf8() }
                        contentStream = contentString.byteInputStream()
                        // A 401 that is not an expired token refreshes once without a handler,
                        // logs out if the stored token is still not VALID, and throws.
                        if (!contentString.contains("The access token provided has expired.")) {
                            AccessTokenManager.expireAccessToken()
                            AccessTokenProvider.getAccessToken(service.context!!, null)
                            with(AccessTokenManager.loadAccessToken().state) {
                                if (this != AccessTokenManager.TokenState.VALID) {
                                    AppManager.logout(service.context!!)
                                    BaseWebservice.logNetworkState(response, "LOGOUT")
                                }
                            }
                            throw IOException("${HttpURLConnection.HTTP_UNAUTHORIZED}")
                        }
                        else {
                            // An expired token is refreshed with a TokenResultHandler for this
                            // service, and the error body is still returned.
                            AccessTokenManager.expireAccessToken()
                            AccessTokenProvider.getAccessToken(service.context!!, TokenResultHandler(service))
                        }
                    }
                    HttpURLConnection.HTTP_BAD_REQUEST -> {
                        service.lastError = AuthErrorKind.BADREQUEST
                        // Example: a refresh_token grant posted to the token URL that gets a 400
                        // shows a toast, logs out and leaves lastError as BADREQUEST.
                        if (requestUrl.toString().contains("oauth/v2/token").and(body.contains("grant_type=refresh_token"))) {
                            toastAsync(R.string.activity_login_failed_try_again, Toast.LENGTH_LONG)
                            AppManager.logout(AppContextHolder.application)
                            BaseWebservice.logNetworkState(response, "LOGOUT")
                        } else if (body.contains("grant_type=password")) {
                            service.lastError = AuthErrorKind.WRONGUSERNAME
                        }
                    }
                    HttpURLConnection.HTTP_CLIENT_TIMEOUT -> {
                        service.lastError = errorKind
                        BaseWebservice.logNetworkState(response, "HTTP_CLIENT_TIMEOUT")
                    }
                    else -> {
                        service.lastError = errorKind
                        BaseWebservice.logNetworkState(response, null)
                    }
                }
            }
            return contentStream
        }
    }
}
