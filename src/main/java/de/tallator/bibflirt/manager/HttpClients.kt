/*
 * Builds one shared OkHttpClient for the app, plus a second client derived from it that also
 * compresses request bodies with gzip. getClient assembles the base client on first call: a disk
 * cache sized from free storage, TLS 1.2 forcing on API 21 and older, 60-second timeouts, and a
 * chain of interceptors. The application interceptors run in the order they are added.
 * AuthInterceptor adds the access token to marked requests, RetryUrlInterceptor retries once with
 * a repaired URL, and RefreshAccessTokenInterceptor retries after an invalid_grant error with a
 * newer or refreshed token. HeaderInterceptor adds client headers to every network attempt, and
 * both clients live in private fields that are only touched inside the synchronized getClient.
 */
package de.tallator.bibflirt.manager

import android.app.Application
import android.content.Context
import android.os.Build
import android.os.StatFs
import api.AccessTokenManager as AccessTokens
import api.Subscription
import app.api.BaseWebservice
import app.core.ActivityHelper
import app.core.AppContextHolder
import app.core.AppScope
import app.core.AppUtils
import app.core.BaseUrlProvider
import app.core.CrashlyticsLogger
import de.tallator.bibflirt.eventbus.CapabilityEvent
import kotlinx.coroutines.launch
import pusher.GzipRequestBody as BufferedRequestBody
import pusher.GzipRequestBody2 as GzipRequestBody
import com.chuckerteam.chucker.api.ChuckerInterceptor
import de.tallator.bibflirt.BuildConfig
import de.tallator.bibflirt.R
import de.tallator.bibflirt.eventbus.GPS
import de.tallator.bibflirt.models.ModelAccessTokenError
import de.tallator.bibflirt.network.MyRetrofit
import kotlin.LazyThreadSafetyMode
import okhttp3.Cache
import okhttp3.ConnectionSpec
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.TlsVersion
import okhttp3.brotli.BrotliInterceptor
import okhttp3.logging.HttpLoggingInterceptor
import okio.Buffer
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import timber.log.Timber
import java.io.File
import java.io.IOException
import java.net.InetAddress
import java.net.Socket
import java.net.UnknownServiceException
import java.nio.charset.StandardCharsets
import java.security.KeyStore
import java.util.Locale
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

// Url without the access token, for logging
private fun HttpUrl.withoutAccessToken(): HttpUrl =
    newBuilder().removeAllQueryParameters("access_token").build()

object HttpClients {

    // Resolved on first use without locking; getClient reads it under its own lock, and
    // RefreshAccessTokenInterceptor reads it when it requests a new token.
    val appContext: Application by lazy(LazyThreadSafetyMode.NONE) { AppContextHolder.getApplication() }

    /** The app's client (see [getClient]), under the names some callers use. */
    fun client(gzip: Boolean = false): OkHttpClient = getClient(gzip)

    // Returns the same shared plain client as getClient(false); no new instance is built on each
    // call.
    fun createClient(): OkHttpClient = getClient(false)

    // The lock makes sure concurrent first calls build exactly one base client and one gzip
    // client, since both fields are checked and assigned only here.
    @Synchronized
    fun getClient(gzip: Boolean = false): OkHttpClient {

        if (client == null) {
            val builder = OkHttpClient.Builder()

            appContext.cacheDir?.let { cacheDir ->
                try {
                    // Create an http cache :)
                    val cacheDirName = ".http_cache"
                    val cacheFile = File(cacheDir, cacheDirName)
                    var cacheSize = 0L
                    try {
                        val statFs = StatFs(cacheDir.absolutePath)
                        // 20% of the smaller of free and total space, which is normally 20% of
                        // free space; e.g. 2 GB free gives about 409 MB.
                        cacheSize = minOf(statFs.availableBytes * 0.2, statFs.totalBytes * 0.2).toLong()
                    } catch (ex: Exception) {
                        // size stays 0 and is raised to the minimum below
                    }
                    // Clamps the size to 12–128 MB: the 409 MB case becomes 128 MB, 40 MB free (8
                    // MB) is raised to 12 MB, and a failed StatFs (0) also ends at 12 MB.
                    val maxCacheSize = maxOf(minOf(cacheSize, 128L * 1024 * 1024), 12L * 1024 * 1024)
                    Timber.d("HTTP cache is %s MB", maxCacheSize / 1024 / 1024)
                    builder.cache(Cache(cacheFile, maxCacheSize))
                } catch (ex: Exception) {
                    Timber.w("no cache %s", ex.message)
                }
            }

            // Only API level 21 and below get a socket factory that turns on TLS 1.2 explicitly.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                // Enable TLS 1.2 on old devices
                try {
                    val trustManagerFactory = TrustManagerFactory.getInstance(
                        TrustManagerFactory.getDefaultAlgorithm()
                    )
                    trustManagerFactory.init(null as KeyStore?)
                    // With a null KeyStore the factory uses the system's default trust store.
                    val trustManagers = trustManagerFactory!!.trustManagers
                    // Throws IllegalStateException unless there is exactly one X509TrustManager;
                    // the catch below logs it, and the client keeps OkHttp's default socket setup.
                    check(!(trustManagers.size != 1 || trustManagers[0] !is X509TrustManager)) { "Unexpected default trust managers:" + java.util.Arrays.toString(trustManagers) }
                    val trustManager = trustManagers[0] as X509TrustManager
                    val sslSocketFactory: SSLSocketFactory =
                        SSLContext.getInstance("TLSv1.2").apply {
                            init(null, arrayOf<TrustManager>(trustManager), null)
                        }.socketFactory
                    // OkHttp needs the trust manager alongside the factory so that it can clean
                    // certificate chains for the same trust roots.
                    builder.sslSocketFactory(Tls12SocketFactory(sslSocketFactory), trustManager)

                    val cs: ConnectionSpec = ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                        .tlsVersions(TlsVersion.TLS_1_2)
                        .build()
                    // Tried in order: the TLS 1.2-only modern spec first, then the compatible TLS
                    // spec, then cleartext so that plain http URLs still work.
                    val specs: MutableList<ConnectionSpec> = mutableListOf(
                        cs,
                        ConnectionSpec.COMPATIBLE_TLS,
                        ConnectionSpec.CLEARTEXT
                    )
                    builder.connectionSpecs(specs)
                    Timber.d("enableTls12OnPreLollipop successful");
                } catch (exc: Exception) {
                    Timber.e(exc, "Error while setting TLS 1.2")
                }
            }

            // The call timeout spans the whole call, so the repeated proceed calls made by the
            // retry and token interceptors share these 60 seconds with the first attempt.
            builder.callTimeout(60, TimeUnit.SECONDS)
            builder.connectTimeout(60, TimeUnit.SECONDS)
            builder.readTimeout(60, TimeUnit.SECONDS)
            builder.writeTimeout(60, TimeUnit.SECONDS)


            // Interceptors
            builder.addInterceptor(AuthInterceptor(appContext))
            // Because this sits outside RefreshAccessTokenInterceptor, a repaired retry passes
            // through the token refresh logic again.
            builder.addInterceptor(RetryUrlInterceptor())
            builder.addInterceptor(RefreshAccessTokenInterceptor())
            // Network interceptors run once per network attempt, after the cache, so cached
            // responses never get these headers added.
            builder.addNetworkInterceptor(HeaderInterceptor())

            // The dev flavor also records calls in Chucker and logs complete request and response
            // bodies.
            if (BuildConfig.FLAVOR == "dev") {
                builder.addNetworkInterceptor(ChuckerInterceptor(appContext))
                builder.addNetworkInterceptor(
                    HttpLoggingInterceptor().apply {
                        level = HttpLoggingInterceptor.Level.BODY
                    }
                )
            }
            // As the last application interceptor it sits nearest the network: it asks for brotli
            // or gzip and decodes the response before the interceptors above read it.
            builder.addInterceptor(BrotliInterceptor)
            client = builder.build()
        }

        // The gzip client is derived once from the base client, so it shares its cache, connection
        // pool and interceptor instances, with GzipRequestInterceptor appended after
        // BrotliInterceptor.
        return if (gzip) {
            if (clientGzip == null) {
                clientGzip = client!!.newBuilder().also {
                    it.addInterceptor(GzipRequestInterceptor())
                }.build()
            }
            clientGzip!!
        } else {
            client!!
        }
    }

    private var clientGzip: OkHttpClient? = null
    private var client: OkHttpClient? = null

    class HeaderInterceptor : Interceptor {

        // "<name>/<version> (<manufacturer>; Android <release>; <model>)", only sent if it is plain ASCII
        private val userAgent: String? =
            String.format(
                Locale.US,
                "%s/%s (%s; Android %s; %s)",
                "spotted",
                BuildConfig.VERSION_NAME,
                ActivityHelper.capitalize(android.os.Build.MANUFACTURER),
                Build.VERSION.RELEASE,
                ActivityHelper.capitalize(android.os.Build.MODEL),
            ).takeIf { StandardCharsets.US_ASCII.newEncoder().canEncode(it) }

        // Values for the App-Capabilities header, e.g. "gps=foreground; push=enabled"
        private val capabilityList: MutableList<String> = mutableListOf()

        /**
         * Null until the first CapabilityEvent arrives, and until then no App-Capabilities header
         * is sent.
         */
        private var appCapabilities: String? = null


        // Accept-Language header with a BCP 47 language tag built from the default locale
        private val acceptLanguage: String = Locale.getDefault().run {
            // Local copies shadow the Locale properties so that they can be rewritten before the
            // tag is assembled.
            var language = language
            var country = country
            var variant = variant
            // The legacy Java locale no_NO_NY stands for Norwegian Nynorsk and is mapped to nn-NO.
            if ("no" == language && "NO" == country && "NY" == variant) {
                language = "nn"
                country = "NO"
                variant = ""
            }
            // The language must be 2–8 letters, otherwise the tag starts with "und"; e.g.
            // Locale("iw", "IL") yields "he-IL".
            if (language.isNotEmpty() && language.matches(Regex("\\p{Alpha}{2,8}"))) {
                language = when (language) {
                    "iw" -> "he" // correct deprecated "Hebrew"
                    "in" -> "id" // correct deprecated "Indonesian"
                    "ji" -> "yi" // correct deprecated "Yiddish"
                    else -> language
                }
            } else {
                language = "und" // Undetermined
            }
            // Keeps two-letter regions or three-digit area codes such as "419"; anything else is
            // dropped.
            if (!country.matches(Regex("\\p{Alpha}{2}|\\p{Digit}{3}"))) {
                country = ""
            }
            // Variants that are 5–8 alphanumerics, or a digit followed by 3 alphanumerics,
            // survive; others are dropped, so de_DE_x gives "de-DE".
            if (!variant.matches(Regex("\\p{Alnum}{5,8}|\\p{Digit}\\p{Alnum}{3}"))) {
                variant = ""
            }
            StringBuilder(language).run {
                if (country.isNotEmpty()) {
                    append('-').append(country)
                }
                if (variant.isNotEmpty()) {
                    append('-').append(variant)
                }
                toString()
            }
        }


        @Throws(IOException::class)
        override fun intercept(chain: Interceptor.Chain): Response {
            // header() replaces any value the caller set for these names rather than adding a
            // second one.
            val builder = chain.request().newBuilder()
            userAgent?.let { agent -> builder.header("User-Agent", agent) }
            appCapabilities?.let { capabilities -> builder.header("App-Capabilities", capabilities) }
            builder.header("Accept-Language", acceptLanguage)
            return chain.proceed(builder.build())
        }

        /**
         * The instance registers itself on the default EventBus, so every built client keeps its
         * interceptor subscribed, and the gzip client shares that same instance.
         */
        init {
            Timber.d(userAgent)

            // Register to receive events of type CapabilityEvent
            EventBus.getDefault().register(this)
        }

        @Subscribe
        fun appCapabilitiesChangedEvent(event: CapabilityEvent) {
            capabilityList.clear()
            // The values are read from CapabilityEvent's static-style members, not from the event
            // instance that is passed in.
            CapabilityEvent.gps?.let {
                when (it) {
                    GPS.ALWAYS -> capabilityList.add("gps=always")
                    GPS.WHEN_IN_USE -> capabilityList.add("gps=foreground")
                    GPS.NEVER -> capabilityList.add("gps=denied")
                }
            }
            CapabilityEvent.push?.let {
                when (it) {
                    true -> capabilityList.add("push=enabled")
                    false -> capabilityList.add("push=disabled")
                }
            }
            // E.g. gps WHEN_IN_USE and push true give "gps=foreground; push=enabled"; if neither
            // is set the header becomes an empty string.
            appCapabilities = capabilityList.joinToString("; ")
        }
    }

    // A request opts in by carrying the header "authorize: 1"; any other value, or no such header,
    // sends the request unchanged.
    class AuthInterceptor(private val context: Context) : Interceptor {

        @Throws(IOException::class)
        override fun intercept(chain: Interceptor.Chain): Response {
            var request = chain.request()
            val reqValue = request.header("authorize")

            if ("1" == reqValue) {
                try {
                    val wsBibFlirt = BaseWebservice(context)
                    // The token is fetched for every marked request, and its access_token is
                    // appended as a query parameter.
                    val token = wsBibFlirt.refreshAccessToken()

                    val url = request.url.newBuilder()
                        .addQueryParameter("access_token", token.access_token)
                        .build()


                    // The marker header is only a signal for this interceptor and is removed
                    // before the request goes on.
                    val headers = request.headers.newBuilder()
                        .removeAll("authorize")
                        .build()

                    request = request.newBuilder()
                        .url(url)
                        .headers(headers)
                        .build()
                } catch (e: Exception) {
                    Timber.e(e, request.toString())
                    // Wrapped as an IOException, so callers see a token failure as an ordinary
                    // network failure.
                    throw IOException(e)
                }
            }

            val response = chain.proceed(request)
            try {
                // peekBody copies at most 16 bytes without consuming the body, so the caller can
                // still read the whole response; the log line holds method, status, URL without
                // token and that prefix.
                val text = response.peekBody(16)
                CrashlyticsLogger.logApiCall("${request.method} ${response.code} ${request.url.withoutAccessToken()} ${text.string()}")
            } catch (e: Exception) {
                Timber.e(e)
            }

            return response
        }
    }

    class GzipRequestInterceptor : Interceptor {
        @Throws(IOException::class)
        override fun intercept(chain: Interceptor.Chain): Response {
            val originalRequest = chain.request()
            // Requests without a body, or that already declare an encoding, pass through, which
            // prevents double compression.
            if (originalRequest.body == null || originalRequest.header("Content-Encoding") != null) {
                return chain.proceed(originalRequest)
            }
            val gzipBody = GzipRequestBody(originalRequest.body!!)
            val buffer = Buffer()
            // The compressed bytes are produced once into memory here, and the outgoing body is
            // built from the wrapper together with that buffer.
            gzipBody.writeTo(buffer)
            val compressedRequest = originalRequest.newBuilder()
                .header("Content-Encoding", "gzip")
                .method(originalRequest.method, BufferedRequestBody(gzipBody, buffer))
                .build()
            return chain.proceed(compressedRequest)
        }
    }

    /**
     * This Interceptor try to repair an url that does not match the precondition of a URL
     */
    class RetryUrlInterceptor : Interceptor {
        /**
         * Only IllegalArgumentException and UnknownServiceException lead to a repair attempt;
         * every other exception is rethrown unchanged.
         */
        @Throws(IOException::class)
        override fun intercept(chain: Interceptor.Chain): Response {
            val request = chain.request()
            try {
                return chain.proceed(request)
            } catch (e: Exception) {
                Timber.w(e)
                when (e) {
                    is IllegalArgumentException, is UnknownServiceException -> {
                        val brokenUrl = request.url.toString()
                        // A blank URL cannot be repaired, so the original exception is rethrown.
                        if (brokenUrl.isBlank()) {
                            throw e
                        }
                        Timber.i("This Url could be fixed: " + request.url.withoutAccessToken())
                        // BaseUrlProvider.parseUrl produces the replacement URL from the raw
                        // string; a null result makes the !! throw NullPointerException.
                        val correctUrl =
                            BaseUrlProvider.parseUrl(brokenUrl)!!
                        val correctRequest =
                            request.newBuilder().url(correctUrl).build()
                        // Only one retry is made; an IllegalArgumentException from it is logged
                        // with the original URL and rethrown.
                        return try {
                            chain.proceed(correctRequest)
                        } catch (e1: IllegalArgumentException) {
                            Timber.e(e1, request.url.withoutAccessToken().toString())
                            throw e1
                        }
                    }
                    else -> {
                        throw e
                    }
                }
            }
        }
    }

    // Requests that fail with 400 or 401 and an invalid_grant error body are retried once with a
    // token that replaces their access_token query parameter.
    class RefreshAccessTokenInterceptor : Interceptor {

        private var lastTokenCreatedAt: Long = 0

        override fun intercept(chain: Interceptor.Chain): Response {
            val request = chain.request()
            var response = chain.proceed(request)


            // requests to the token endpoint itself are not refreshed
            if (!request.url.encodedPath.contains("oauth/v2/token")) {

                // Covers exactly the status codes 400 and 401.
                if (response.code in 400..401) {

                    Timber.d("RefreshAccessTokenInterceptor code ${response.code}")

                    if (response.body != null) {
                        Timber.d("RefreshAccessTokenInterceptor body != null")
                        var errorToken: ModelAccessTokenError? = null
                        try {
                            // Peeking up to Long.MAX_VALUE buffers the whole error body but leaves
                            // it unread, so the original response can still be returned intact.
                            errorToken = AppUtils.getGson().fromJson(response.peekBody(Long.MAX_VALUE).string(), ModelAccessTokenError::class.java)
                        } catch (e: Exception) {
                            // an unreadable error body is ignored
                        }

                        if (errorToken?.error == "invalid_grant") {

                            // The token's creation time is taken before waiting for the lock, so a
                            // refresh done by another thread in the meantime can be detected
                            // below.
                            val lastTokenCreatedAt = AccessTokens.loadAccessToken().created_at

                            // Holding the lock on this shared instance lets only one request
                            // refresh at a time in both clients; the others wait and then find the
                            // new token.
                            synchronized(this) {
                                Timber.d("RefreshAccessTokenInterceptor invalid_grant")
                                val newToken = AccessTokens.loadAccessToken()

                                // A different access token is stored already
                                if (newToken.created_at != lastTokenCreatedAt) {
                                    Timber.d("RefreshAccessTokenInterceptor NEW ACC TOKEN")

                                    val newUrl = request.url.newBuilder()
                                        .removeAllQueryParameters("access_token")
                                        .addQueryParameter("access_token", newToken.access_token)
                                        .build()
                                    // The failed response is closed to release its connection
                                    // before the same chain is asked for a second response.
                                    response.close()
                                    response =
                                        chain.proceed(request.newBuilder().url(newUrl).build())

                                } else {

                                    newToken.refresh_token?.let {
                                        Timber.d("RefreshAccessTokenInterceptor refreshToken != null")
                                    }

                                    val bibFlirtWebservice = MyRetrofit.api

                                    // The call runs synchronously while the lock is held, so other
                                    // requests with invalid_grant block until it completes.
                                    val oauth =
                                        bibFlirtWebservice.requestAccessToken(
                                            clientId = appContext.getString(R.string.client_id),
                                            clientSecret = appContext.getString(R.string.client_secret),
                                            grantType = "refresh_token",
                                            jwt = null,
                                            device = BuildConfig.VERSION_CODE,
                                            refreshToken = newToken.refresh_token,
                                        ).execute()
                                    // If the refresh fails, the original 400/401 response is
                                    // returned unchanged.
                                    if (oauth.isSuccessful) {
                                        Timber.d("RefreshAccessTokenInterceptor oauth.isSuccessful")
                                        // The token is saved before the retry so that requests
                                        // waiting on the lock see a new created_at and reuse it.
                                        AccessTokens.saveAccessToken(oauth.body()!!)

                                        val newUrl = request.url.newBuilder()
                                            .removeAllQueryParameters("access_token")
                                            .addQueryParameter(
                                                "access_token",
                                                oauth.body()!!.access_token
                                            )
                                            .build()
                                        response.close()
                                        response =
                                            chain.proceed(request.newBuilder().url(newUrl).build())


                                        // The payment info (credits, subscription) is reloaded for the new token.
                                        AppScope.scope.launch {
                                            try {
                                                val credits = MyRetrofit.api.getCredits()
                                                Subscription.getUserPrefs().edit().apply {
                                                    putInt("credits", credits.balance)
                                                    putInt("direct_msg_price", credits.direct_message_price)
                                                    Subscription.applySubscription(this, credits.subscribed_until)
                                                }.apply()
                                            } catch (e: Exception) {
                                                Timber.e(e)
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            Timber.d("RefreshAccessTokenInterceptor ${request.url.encodedPath}, response: ${response.isSuccessful} ")
            return response
        }
    }

    // Wraps another SSLSocketFactory and limits every SSL socket it creates to TLSv1.2, passing
    // cipher suites through unchanged.
    class Tls12SocketFactory(private val delegate: SSLSocketFactory) : SSLSocketFactory() {

        companion object {
            val tlsProtocols: Array<String> = arrayOf("TLSv1.2")
        }

        override fun getDefaultCipherSuites() = delegate.defaultCipherSuites
        override fun getSupportedCipherSuites() = delegate.supportedCipherSuites

        override fun createSocket(s: Socket, host: String, port: Int, autoClose: Boolean) =
            delegate.createSocket(s, host, port, autoClose).enableTls12()

        override fun createSocket(host: String, port: Int) =
            delegate.createSocket(host, port).enableTls12()

        override fun createSocket(host: String, port: Int, localHost: InetAddress, localPort: Int) =
            delegate.createSocket(host, port, localHost, localPort).enableTls12()

        override fun createSocket(host: InetAddress, port: Int) =
            delegate.createSocket(host, port).enableTls12()

        override fun createSocket(
            address: InetAddress,
            port: Int,
            localAddress: InetAddress,
            localPort: Int
        ) =
            delegate.createSocket(address, port, localAddress, localPort).enableTls12()

        /**
         * Plain sockets are returned as they are; only SSLSocket instances get their protocols
         * restricted.
         */
        private fun Socket.enableTls12() = apply {
            if (this is SSLSocket) {
                enabledProtocols = tlsProtocols
            }
        }
    }
}
