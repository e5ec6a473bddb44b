/*
 * Requests OAuth tokens by form-posting parameters to the token endpoint and reports the outcome
 * to a TokenCallback. The login methods build parameter maps, add client credentials and hand them
 * to post. post notifies onStart on the main thread, runs handleResponse and parseResponse on the
 * IO dispatcher, then either saves the token and calls onTokenReceived or maps the failure to a
 * LoginError. handleResponse and post share the instance fields status and responseBody: a
 * non-null status set during the HTTP step marks the call as failed, and post closes responseBody
 * when it finishes.
 */
package api

import android.content.Context
import androidx.collection.ArrayMap
import androidx.collection.arrayMapOf
import app.analytics.AccessTokenHelper
import app.util.ApiUrls
import app.util.AppContext
import app.util.AppScope
import app.util.LocationPermissions
import app.util.ToastSuspendLambda
import app.util.requestToString
import com.google.gson.JsonIOException
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonSyntaxException
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.MalformedJsonException
import de.tallator.bibflirt.R
import de.tallator.bibflirt.models.ModelAccessTokenError
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.nio.charset.StandardCharsets
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Request
import okhttp3.ResponseBody
import okio.buffer
import okio.source
import pusher.HttpClientProvider
import pusher.Logout
import pusher.TokenStore
import timber.log.Timber
import app.util3.LifecycleValue

class TokenWebservice(context: Context, val callback: TokenCallback) {

    companion object {
        /**
         * Resolved once, when the companion is initialised, from the base URL.
         */
        private val tokenUrl = ApiUrls.getBaseUrl().newBuilder("oauth/v2/token")!!.build()

        /**
         * Executes the request synchronously and stores the body on self so post can close it. A
         * successful response returns its stream untouched; other codes set self.status. Example:
         * a 400 on a refresh_token request shows a toast and logs out, while a 400 on a password
         * request becomes WRONGUSERNAME.
         */
        private fun handleResponse(self: TokenWebservice, request: Request): InputStream {
            // The fallback status, used for a 408 and for any unhandled non-success code.
            var status = LoginError.TIMEOUT
            var call = HttpClientProvider.getClient(false).newCall(request)
            val url = request.url

            val response = call.execute()
            val code = response.code
            var response2 = response.body
            self.responseBody = response2
            var dataStream = response2!!.byteStream()
            if (response.isSuccessful) {
                return dataStream
            }

            // The rendered request is searched for its grant type, which tells a refresh apart
            // from a password login.
            var message = requestToString(request)
            if (code == HttpURLConnection.HTTP_BAD_REQUEST) {
                self.status = LoginError.BADREQUEST
                if (url.toString().contains("oauth/v2/token") && message.contains("grant_type=refresh_token")) {
                    AppScope.scope.launch(
                        Dispatchers.Main.immediate,
                        block = ToastSuspendLambda(R.string.activity_login_failed_try_again, 1, null)
                    )
                    Logout.logout(AppContext.getAppContext())
                    ApiClient.logNetworkState(response, "LOGOUT")
                } else if (message.contains("grant_type=password")) {
                    self.status = LoginError.WRONGUSERNAME
                }
            } else if (code == HttpURLConnection.HTTP_UNAUTHORIZED) {
                self.status = LoginError.NOTAUTHORIZED
                ApiClient.logNetworkState(response, "HTTP_UNAUTHORIZED")
                // The stream is consumed by the read, so the text is wrapped in a fresh stream for
                // the caller.
                val body = self.readBody(dataStream)
                dataStream = body.byteInputStream()
                if (!body
                        .contains("The access token provided has expired.")
                ) {
                    TokenStore.clear()
                    // The access token is requested again with no listener; if TokenStore is still
                    // not VALID afterwards, the user is logged out.
                    AccessTokenHelper.getAccessToken(self.context!!, null)
                    if (TokenStore.state() != TokenStore.TokenState.VALID) {
                        Logout.logout(self.context!!)
                        ApiClient.logNetworkState(response, "LOGOUT")
                    }
                    // post catches this and reports MISSINGCONNECTIVITY, replacing NOTAUTHORIZED.
                    throw IOException(HttpURLConnection.HTTP_UNAUTHORIZED.toString())
                }
                // the token has expired: request a new one
                TokenStore.clear()
                // The forwarder posts the new access token through this same service once it
                // arrives; the stream is still returned here with status NOTAUTHORIZED.
                AccessTokenHelper.getAccessToken(self.context!!, TokenCallbackForwarder(self))
            } else {
                // Gets the same status as the final branch and differs only in the log tag.
                if (code == HttpURLConnection.HTTP_CLIENT_TIMEOUT) {
                    self.status = status
                    ApiClient.logNetworkState(response, "HTTP_CLIENT_TIMEOUT")
                    return dataStream
                }
                self.status = status
                ApiClient.logNetworkState(response, null)
            }

            return dataStream
        }


        /**
         * Requires exactly one JSON document whose top level is an object. Trailing content, or a
         * non-object top level (asJsonObject throws), raises a runtime exception rather than an
         * IOException. post therefore reports it as CANCEL, not MISSINGCONNECTIVITY.
         */
        private fun parseResponse(stream: InputStream): JsonObject {
            return try {
                val reader = JsonReader(InputStreamReader(stream, StandardCharsets.UTF_8))
                val parseReader = JsonParser.parseReader(reader)
                if (parseReader !is JsonNull && reader.peek() != JsonToken.END_DOCUMENT) {
                    throw JsonSyntaxException("Did not consume the entire document.")
                }
                parseReader.asJsonObject
            } catch (e: MalformedJsonException) {
                throw JsonSyntaxException(e)
            } catch (e: IOException) {
                throw JsonIOException(e)
            } catch (e: NumberFormatException) {
                throw JsonSyntaxException(e)
            }
        }
    }

    /**
     * Read through the LifecycleValue delegate and nullable; the 401 path in handleResponse
     * asserts that it is non-null.
     */
    private val context: Context? by LifecycleValue(context)
    /**
     * A null value means no failure has been detected yet in the current post.
     */
    private var status: LoginError? = null
    /**
     * Throws ClassCastException at construction if the callback is not a TokenListener.
     */
    private val tokenCallback = callback as TokenListener
    /**
     * The body of the latest response, which post closes in its finally block.
     */
    private var responseBody: ResponseBody? = null

    /**
     * Exchanges a Facebook access token using a fixed grant type and device value, together with
     * the client credentials.
     */
    fun loginWithFacebook(token: String) {
        Timber.d("debug_oauth getFacebookUserLoginToken")

        val parameters = ArrayMap<String, String>()
        parameters.put("facebook_access_token", token)
        if ("spotted" == "spotted") {
            parameters.put("grant_type", "http://www.oauth-grants.example/oauth/v2/facebookgrant")
        } else {
            parameters.put("grant_type", "http://www.oauth-grants.example/oauth/v2/facebookgrant/spotted")
        }
        parameters.put("device", "9725")

        ApiClient.addClientCredentials(context, parameters)

        post(parameters)
    }


    /**
     * Uses the password grant; its grant_type text lets handleResponse map a 400 to WRONGUSERNAME.
     */
    fun loginWithPassword(username: String, password: String) {
        Timber.d("debug_oauth getSimpleUserLoginToken")

        var map = arrayMapOf(
            Pair("grant_type", "password"),
            Pair("username", username),
            Pair("password", password)
        )

        ApiClient.addClientCredentials(context, map)

        post(map)
    }

    /**
     * onStart runs immediately on the main thread, before any network work. ok records whether the
     * token can be stored, and the returned Job allows cancellation.
     */
    fun post(parameters: Map<String, String>): Job {
        return AppScope.scope.launch(Dispatchers.Main.immediate) {
            var ok = true
            callback.onStart()

            var result: String?

            try {
                result = withContext(Dispatchers.IO) {
                    var customTokenRequest = ApiClient.buildFormPost(tokenUrl, parameters)

                    var res: String? = null
                    // Cleared so that a status left over from an earlier post does not mark this
                    // call as failed.
                    status = null
                    try {
                        val stream = handleResponse(this@TokenWebservice, customTokenRequest)

                        // handleResponse flagged an HTTP failure, so the raw body is kept as text
                        // to be parsed as an error model later.
                        if (status != null) {
                            ok = false
                            res = readBody(stream)
                        } else {
                            var responseBody = parseResponse(stream)
                            // A 2xx body with an error field still counts as a failure:
                            // invalid_grant maps to WRONGUSERNAME and anything else to TIMEOUT. In
                            // both cases res ends up as the object's JSON text.
                            if (responseBody.has("error")) {
                                res = LocationPermissions.instance?.gson?.toJson(responseBody)
                                ok = false
                                status = LoginError.TIMEOUT
                                if ("invalid_grant" == responseBody.get("error").getAsString()) {
                                    status = LoginError.WRONGUSERNAME
                                }
                            }
                            res = responseBody.toString()
                        }
                    } catch (e2: IOException) {
                        ok = false
                        status = LoginError.MISSINGCONNECTIVITY
                        Timber.e(e2, null)
                    } finally {
                        // Runs on every path, including after an IOException, so the connection is
                        // released.
                        responseBody?.close()
                    }

                    res
                }

                callback.onFinish()
                // a successful result holds the tokens and is not logged
                Timber.d("result: %s", if (ok) "<token>" else result)

                // The token is saved before listeners run.
                if (ok && result != null) {
                    val token = TokenStore.parse(result)
                    TokenStore.save(token)
                    tokenCallback.onTokenReceived(token)
                } else {
                    // Covers failures where no earlier step chose a status.
                    if (status == null) {
                        status = LoginError.NOTAVAILABLE
                    }

                    // A wrong username is an expected user error, so no warning is logged for it.
                    if (status != LoginError.WRONGUSERNAME) {
                        Timber.w(status!!.message)
                    }

                    // The error text is parsed as ModelAccessTokenError. A null result, a parse
                    // failure or a missing gson instance gives null, and onError still runs.
                    val e2 = try {
                        LocationPermissions.instance?.gson?.fromJson(
                            result,
                            ModelAccessTokenError::class.java
                        )
                    } catch (e: Exception) {
                        null
                    }

                    callback.onError(status!!, e2)
                }
            } catch (e: Exception) {
                Timber.e(e)
                callback.onFinish()
                callback.onError(LoginError.CANCEL, null)
            }
        }
    }

    /**
     * Reads the whole stream as UTF-8 and closes it through use.
     */
    fun readBody(stream: InputStream): String {
        val source = stream.source()
        return source.buffer().use {
            it.readUtf8()
        }
    }

}
