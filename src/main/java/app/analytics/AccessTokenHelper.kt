/*
 * Obtains an API access token from the one saved in preferences, and also sends Branch tracking
 * events and converts hex digits. Without a listener, getAccessToken reads the stored token and,
 * by its state, requests a client_credentials token, exchanges the refresh token, or returns it
 * unchanged, saving each new token. With a listener, a TokenManager sends any request and the
 * caller gets an empty ModelAccessToken. webservice must be assigned before getAccessToken runs.
 */
package app.analytics

import android.content.Context
import api.ApiClient
import api.TokenListener
import api.TokenManager
import de.tallator.bibflirt.R
import de.tallator.bibflirt.models.ModelAccessToken
import de.tallator.bibflirt.utils.FatalException
import de.tallator.bibflirt.utils.NoNetworkException
import io.branch.indexing.BranchUniversalObject
import io.branch.referral.util.ContentMetadata
import java.util.Collections
import jc.m0_2
import n3.v_2
import org.json.JSONException
import pusher.AppConfig
import pusher.PusherRegistrar
import pusher.PusherTokenStore
import app.util.AppContext
import app.util.AppScope
import app.util.CrashLogger
import app.util.LocationPermissions
import timber.log.Timber
import util.NetworkUtils
import app.util.TimeFormatter
import xa.a_2
import xa.c_2

internal object AccessTokenHelper {

    /**
     * Every path of getAccessToken without a listener reads this; reading it unassigned throws
     * UninitializedPropertyAccessException.
     */
    lateinit var webservice: ApiClient

    /**
     * Returns a usable token only when tokenListener is null; failures surface as exceptions such
     * as NoNetworkException or FatalException, never as null.
     */
    fun getAccessToken(context: Context?, tokenListener: TokenListener?): ModelAccessToken {
        val tokenInfo: ModelAccessToken
        var newAccessToken: ModelAccessToken

        if (tokenListener == null) {
            tokenInfo = getTokenInfo()

            when (tokenInfo.state) {
                ModelAccessToken.State.NONEXISTENT -> {
                    Timber.d("NONEXISTENT")
                    // The "at" crash key records the state taken ("non", "exp" or "ok") so crash
                    // reports show which path ran.
                    CrashLogger.setStringKey("at", "non")

                    Timber.d("debug_oauth getAnonymousAccessToken")
                    val params = r.a_2<String, String>()
                    params.put("grant_type", "client_credentials")
                    ApiClient.addClientCredentials(webservice.context, params)
                    val apiContext = webservice.context
                    // Checked before any request, so without a network the stored token stays
                    // untouched; webservice.context must be non-null here.
                    if (!NetworkUtils.isNetworkAvailable()) {
                        throw NoNetworkException(apiContext!!.resources.getString(R.string.misc_error_connectivity_none))
                    }

                    val url = TokenManager.tokenUrl
                    val json = webservice.responseBody.use {
                        // The also block stores the response in lastResponse before readBody reads
                        // it, and use closes responseBody even when reading throws.
                        webservice.readBody(webservice.execute(ApiClient.buildRequest(url, params)).also { webservice.lastResponse = it })
                    }
                    // Only a request made with a refresh token keeps the retry count
                    if (!url.i.contains("refresh_token")) webservice.refreshRetries = 0

                    // parseToken returns an empty ModelAccessToken for a null or unparsable body
                    // instead of throwing, and that value is saved too.
                    newAccessToken = parseToken(json)
                    PusherTokenStore.saveToken(newAccessToken)
                }

                ModelAccessToken.State.EXPIRED -> {
                    Timber.d("STATE_EXPIRED")
                    CrashLogger.setStringKey("at", "exp")

                    var refreshToken = tokenInfo.refresh_token
                    // With no refresh token nothing can be exchanged: a block calling
                    // cancelRequest(null) goes to b2.a_2.C, PusherRegistrar.register runs, and a
                    // FatalException with the token's details is logged and thrown.
                    if (refreshToken == null) {

                        // Without a refresh token, we cannot expect to be able to proceed here
                        b2.a_2.C(
                            AppScope,
                            m0_2.d,
                            0
                        ) { webservice.cancelRequest(null) }

                        PusherRegistrar.register(webservice.context!!)

                        // Attach some debug information to whatever error we can create
                        CrashLogger.setStringKey("token_debug", tokenInfo.toString())
                        // created_at is multiplied by 1000 first, so 1234 reaches
                        // formatEpochMillis as 1234000.
                        val message = "no refresh token " + TimeFormatter.formatEpochMillis(tokenInfo.created_at * 1000)

                        val e = FatalException(message)
                        Timber.e(e)
                        throw e
                    }

                    // Exceptions from building or sending the refresh request propagate out of
                    // getAccessToken.
                    val json = webservice.refreshAccessToken(webservice.getRefreshTokenRequest(refreshToken))
                    // A body that fails to parse is logged and rethrown, leaving the stored token in
                    // place.
                    newAccessToken = try {
                        // fromJson returns null for empty input; !! turns that into a
                        // NullPointerException, which the catch logs and rethrows.
                        LocationPermissions.getGson().fromJson(json, ModelAccessToken::class.java)!!
                    } catch (e: Exception) {
                        Timber.e(e, json)
                        throw e
                    }
                    PusherTokenStore.saveToken(newAccessToken)
                }

                ModelAccessToken.State.VALID -> {
                    Timber.d("STATE_VALID")
                    CrashLogger.setStringKey("at", "ok")
                    newAccessToken = tokenInfo
                }
            }
        }

        // With a listener, the token is handed over through the TokenManager and an empty token is returned
        else TokenManager(context, tokenListener).run {
            // Inside run, this.context, listener and requestToken belong to the new TokenManager.
            tokenInfo = getTokenInfo()
            Timber.d(tokenInfo.state.toString())

            when (tokenInfo.state) {
                // If the access token does not exist, we will create a new anonymous one here
                ModelAccessToken.State.NONEXISTENT -> {
                    Timber.d("debug_oauth getNewAccessToken")
                    val params = r.a_2<String, String>()
                    params.put("grant_type", "client_credentials")
                    ApiClient.addClientCredentials(this.context, params)
                    requestToken(params)
                }

                // If the access token exists but is expired, we want to refresh it
                ModelAccessToken.State.EXPIRED -> synchronized(this) {
                    Timber.d("debug_oauth getRefreshedAccessToken")
                    val params = r.a_2<String, String>()
                    params.put("grant_type", "refresh_token")
                    params.put("refresh_token", tokenInfo.refresh_token)
                    ApiClient.addClientCredentials(this.context, params)
                    requestToken(params)
                }

                // If the access token here is still valid, we simply hand it to the listener
                ModelAccessToken.State.VALID -> listener.onTokenReceived(tokenInfo)
            }

            // Set for every state, so listener callers always receive an empty ModelAccessToken as
            // the return value.
            newAccessToken = ModelAccessToken()
        }

        return newAccessToken
    }

    /**
     * Reads the stored access token; falls back to an empty [ModelAccessToken]
     * if it is missing or cannot be parsed
     */
    private fun getTokenInfo(): ModelAccessToken {
        var token: ModelAccessToken? = null

        // Only text starting with '{' is parsed; a missing key or other text yields a new
        // ModelAccessToken.
        AppConfig.getPreferences().getString("accesstoken", "")?.let { input ->
            if(input.startsWith('{')) token = parseToken(input)
        }

        return token ?: ModelAccessToken()
    }

    /** Parses a token JSON, falling back to an empty [ModelAccessToken] */
    private fun parseToken(json: String?): ModelAccessToken {
        // Gson errors and the NullPointerException from !! on a null result are caught and logged,
        // so bad input never throws.
        if (json != null) try {
            val gson = LocationPermissions.getGson()
            return gson.fromJson(json, ModelAccessToken::class.java)!!
        } catch (e: Exception) {
            Timber.e(e, "Could not parse access token")
        }

        return ModelAccessToken()
    }

    /**
     * Sends eventName with item attached, when present, and customData copied in; "payment" also
     * sends "PURCHASE", which needs a non-null item or item!! throws.
     */
    fun trackBranchEvent(eventName: String?, customData: Map<*, *>, item: v_2?) {
        val currencyCode = c_2.b(item?.d())
        val universalObject = item?.let {
            val b = BranchUniversalObject()

            b.h = item.b.optString("title")
            b.i = item.a()
            b.k = ContentMetadata().apply {
                // c() is divided by one million, so 4990000 becomes 4.99; revenue below uses the
                // same scale.
                h = item.c() / 1000000.0
                i = currencyCode
                j = item.e()
            }

            b
        }
        // Adds universalObject to f; does nothing when item was null, since universalObject is
        // then null.
        fun a_2.withTrackedItem() = universalObject?.let {
            Collections.addAll(f, it)
        }

        a_2(eventName).apply {
            if(item != null) withTrackedItem()

            // Only JSONException is caught: a non-String key or value, or a null value, fails its
            // cast and throws before the event is sent.
            for((key, value) in customData) try {
                e.put(key as String, value as String)
            } catch (ignored: JSONException) {
            }
        }.b(AppContext.get())

        // If we are tracking a successful in-app purchase, we will also fire the
        // standard "Purchase" event
        if(eventName == "payment") a_2("PURCHASE").apply {
            if(currencyCode != null) a("currency", currencyCode.f)
            a("revenue", item!!.c() / 1E6)
            a("description", item.a())
            withTrackedItem()

            for((key, value) in customData) try {
                e.put(key as String, value as String)
            } catch (ignored: JSONException) {
            }
        }.b(AppContext.get())
    }

    object HexConverter {

        private val HEX_DIGITS = charArrayOf(
            '0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
        )

        /**
         * Digits map to 0-9 and a-f in either case to 10-15, e.g. 'C' gives 10 + ('C' - 'A') = 12;
         * other characters throw IllegalArgumentException.
         */
        fun hexDigitValue(digit: Char): Int {
            if (digit in '0'..'9') return digit - '0'
            val base = when {
                digit in 'a'..'f' -> 'a'
                digit in 'A'..'F' -> 'A'
                else -> throw IllegalArgumentException("Unexpected hex digit: $digit")
            }
            return 10 + (digit - base)
        }
    }
}
