/*
 * Builds and caches the app's shared OkHttp clients, one plain and one that gzips request bodies,
 * along with the interceptors and socket factory they use. getClient builds the base client once
 * under a lock. It sizes a disk cache from free space, forces TLS 1.2 on older Android versions,
 * sets 60-second timeouts and installs the interceptors. The gzip client is derived from it on
 * first demand, so both share one configuration. Outgoing requests pass the application
 * interceptors in the order added (token injection, URL repair, token refresh, then compression
 * for the gzip client), after which HeaderInterceptor adds headers at network level and its
 * capability header tracks EventBus events.
 */
package pusher

import android.content.Context
import android.os.Build
import android.os.StatFs
import api.ApiClient
import app.util.ApiUrls
import app.util.AppContext
import app.util.AppScope
import app.util.CrashLogger
import app.util.LocationPermissions
import app.util.capitalize
import de.tallator.bibflirt.R
import de.tallator.bibflirt.models.ModelAccessTokenError
import de.tallator.bibflirt.network.MyRetrofit
import events.AppCapabilitiesChangedEvent
import events.GpsState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging.Logger2
import okhttp3.Cache
import okhttp3.ConnectionSpec
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.TlsVersion
import okhttp3.logging.HttpLoggingInterceptor
import okio.Buffer
import okio.BufferedSink
import okio.GzipSink
import okio.buffer
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import java.io.File
import java.io.IOException
import java.net.InetAddress
import java.net.Socket
import java.net.UnknownServiceException
import java.nio.charset.StandardCharsets
import java.security.KeyStore
import java.util.ArrayList
import java.util.Locale
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import kotlin.math.max
import kotlin.math.min

object HttpClientProvider {

    /**
     * Set on the first getClient call; because it is lateinit, reading it before then throws.
     */
    lateinit var client: OkHttpClient

    /**
     * Created only when getClient is called with gzip set to true, as a copy of client's
     * configuration plus the compression interceptor.
     */
    lateinit var clientGzip: OkHttpClient

    /**
     * Synchronized on the object so concurrent first callers cannot each build a client and
     * overwrite the field; later calls only check and return.
     */
    @Synchronized
    fun getClient(gzip: Boolean): OkHttpClient {
        if (!::client.isInitialized) {
            val builder = OkHttpClient.Builder()
            // With no cache directory the client is built without an HTTP cache.
            AppContext.appContext.cacheDir?.let { cacheDir ->
                try {
                    val cacheFile = File(cacheDir, ".http_cache")

                    // 20% des freien bzw. gesamten Speicherplatzes (der kleinere Wert),
                    // mindestens 10MB und höchstens 128MB
                    var diskCache = 0L
                    // If StatFs fails, diskCache stays 0 and the clamp below raises it to the 10
                    // MB floor.
                    try {
                        val statFs = StatFs(cacheDir.absolutePath)
                        val availSize = statFs.availableBytes.toDouble()

                        val totalSize = statFs.totalBytes.toDouble()

                        // Example: 5 GB free of 32 GB total gives min(1 GB, 6.4 GB) = 1 GB, which
                        // the clamp below cuts to 128 MB.
                        diskCache = min(availSize * 0.2, totalSize * 0.2).toLong()
                    } catch (ignore: Exception) {}
                    // The value is capped at 128 MB first, and anything under 10 MB is then
                    // raised. For example, 3 MB free gives 0.6 MB, which becomes 10 MB.
                    diskCache = max(
                        min(diskCache, 128 * 1024 * 1024L),
                        10 * 1024 * 1024L
                    )
                    Logger2.tree.info("HTTP cache is %s MB", diskCache / 1024L / 1024L)

                    // Any failure creating the cache is logged and the client is still built, just
                    // without a cache.
                    builder.cache(Cache(cacheFile, diskCache))
                } catch (e: Exception) {
                    Logger2.tree.warn("no cache %s", e.message)
                }
            }
            builder.retryOnConnectionFailure(true)
            // Only on API level 24 and below is the platform socket factory wrapped so each socket
            // enables TLS 1.2; if any step throws, the error is logged and OkHttp's default TLS
            // setup stays.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
                try {
                    val factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
                    factory.init(null as KeyStore?)
                    val trustManagers = factory.trustManagers
                    val trustManager = trustManagers[0]
                    // OkHttp needs the matching X509TrustManager next to a custom socket factory;
                    // the check throws unless the platform returns exactly one X509 manager, and
                    // that exception lands in the catch below.
                    check(!(trustManagers.size != 1 || trustManager !is X509TrustManager)) { "Unexpected default trust managers:" + trustManagers.joinToString() }
                    val sc: SSLContext = SSLContext.getInstance("TLSv1.2")
                    sc.init(null, arrayOf<TrustManager>(trustManager), null)
                    val factory1 = Tls12SocketFactory(sc.socketFactory);
                    builder.sslSocketFactory(factory1, trustManager as X509TrustManager)
                    // TLS connections are limited to TLS 1.2 with the MODERN_TLS cipher suites,
                    // while CLEARTEXT keeps plain http URLs usable.
                    val cs = ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                        .tlsVersions(TlsVersion.TLS_1_2)
                        .build();
                    val specs: MutableList<ConnectionSpec> = ArrayList<ConnectionSpec>()
                    specs.add(cs)
                    specs.add(ConnectionSpec.CLEARTEXT)
                    builder.connectionSpecs(specs)
                    Logger2.tree.info("enableTls12OnPreLollipop successful")
                } catch (exc: Exception) {
                    Logger2.tree.error(exc, "Error while setting TLS 1.2")
                }
            }

            // callTimeout spans the whole call, so the extra requests sent by the retrying
            // interceptors below share the same 60 seconds.
            builder.connectTimeout(60, TimeUnit.SECONDS)
            builder.readTimeout(60, TimeUnit.SECONDS)
            builder.writeTimeout(60, TimeUnit.SECONDS)
            builder.callTimeout(60, TimeUnit.SECONDS)

            val context = AppContext.appContext
            // Application interceptors run in the order added on the way out and in reverse on the
            // way back. AccessTokenInterceptor rewrites the URL first. UrlFixInterceptor wraps
            // everything after it, so it can resend a call that threw.
            // RefreshAccessTokenInterceptor sits nearest the network among these and may repeat
            // the request with a new token.
            builder.interceptors().add(AccessTokenInterceptor(context))
            builder.interceptors().add(UrlFixInterceptor())
            builder.interceptors().add(RefreshAccessTokenInterceptor())
            val headerInterceptor = HeaderInterceptor()
            // As a network interceptor it runs for every network request, including redirects and
            // retries, and the headers it sets are never seen by the application interceptors.
            builder.networkInterceptors().add(headerInterceptor)

            // nur in der Dev-Umgebung
            if ("prod" == "dev") {
                builder.networkInterceptors().add(q3.a_2(AppContext.appContext))

                val loggingInterceptor = HttpLoggingInterceptor()
                loggingInterceptor.level = HttpLoggingInterceptor.Level.BODY

                builder.networkInterceptors().add(loggingInterceptor)
            }

            client = builder.build()
        }

        // Derived only after client exists, so it copies the finished configuration and appends
        // compression as the last application interceptor. It also shares the same interceptor
        // instances, including the refresh lock.
        if (gzip && !::clientGzip.isInitialized) {
            clientGzip = client.newBuilder()
                .apply {
                    interceptors().add(GzipRequestInterceptor())
                }
                .build()
        }

        return if (gzip) {
            clientGzip
        } else {
            client
        }
    }

    /**
     * Compresses request bodies for the gzip client and sends them with a fixed Content-Length.
     */
    internal class GzipRequestInterceptor : Interceptor {
        @Throws(IOException::class)
        override fun intercept(chain: Interceptor.Chain): Response {
            val originalRequest = chain.request()
            // Requests without a body, or that already declare a Content-Encoding, pass unchanged,
            // so a body is never compressed twice.
            if (originalRequest.body == null || originalRequest.header("Content-Encoding") != null) {
                return chain.proceed(originalRequest)
            }

            // gzip streams compressed bytes of unknown length. forceContentLength then writes them
            // once into memory, so the request carries a real Content-Length and its body can be
            // written again on retries.
            val compressedRequest = originalRequest.newBuilder()
                .header("Content-Encoding", "gzip")
                .method(
                    originalRequest.method,
                    forceContentLength(gzip(originalRequest.body!!))
                )
                .build()
            return chain.proceed(compressedRequest)
        }

        @Throws(IOException::class)
        private fun forceContentLength(requestBody: RequestBody): RequestBody {
            // The whole compressed body is held in this in-memory buffer, so its size is bounded
            // by the heap.
            val buffer = Buffer()
            requestBody.writeTo(buffer)
            return GzipRequestBody(requestBody, buffer)
        }

        private fun gzip(body: RequestBody): RequestBody {
            return object : RequestBody() {
                override fun contentType(): MediaType? {
                    return body.contentType()
                }

                /**
                 * Minus one marks the length as unknown; forceContentLength replaces this body
                 * with one that reports the buffered size.
                 */
                override fun contentLength(): Long {
                    return -1
                }

                @Throws(IOException::class)
                override fun writeTo(sink: BufferedSink) {
                    val gzipSink = GzipSink(sink).buffer()
                    body.writeTo(gzipSink)
                    // Closing writes the gzip trailer; without it the buffered body would be an
                    // incomplete gzip stream.
                    gzipSink.close()
                }
            }
        }
    }

    /**
     * Resends requests that fail with 400 or 401 and an OAuth invalid_grant error. It uses a token
     * another thread already refreshed if there is one, and otherwise refreshes the token itself.
     */
    internal class RefreshAccessTokenInterceptor : Interceptor {

        var lastCreatedAt = 0L

        @Throws(IOException::class)
        override fun intercept(chain: Interceptor.Chain): Response {
            var request: Request = chain.request()

            var response = chain.proceed(request)

            // Requests to the token endpoint itself are left alone, so their own errors never
            // start a refresh.
            if (!request.url.encodedPath.contains("oauth/v2/token") && response.code in 400..401) {
                Logger2.tree.info("RefreshAccessTokenInterceptor code " + response.code)

                response.body?.let { responseBody ->
                    Logger2.tree.info("RefreshAccessTokenInterceptor body != null")

                    val oauthError = try {
                        // peekBody reads a copy, so the response stays readable for the caller. A
                        // body that is not valid JSON makes parsing fail and counts as no error.
                        LocationPermissions.gson.fromJson(
                            response.peekBody(Long.MAX_VALUE).string(),
                            ModelAccessTokenError::class.java
                        )
                    } catch (ignore: Exception) {
                        null
                    }


                    if (oauthError?.error == "invalid_grant") {

                        // The token's created_at is read before taking the lock. Example: threads
                        // A and B both fail with a token created at T1, and A takes the lock and
                        // stores a token created at T2. B then sees T2 instead of T1 and simply
                        // resends with that token.
                        val lastCreatedAt = AuthUtils.getStoredToken().created_at
                        // The lock is this interceptor instance, which the gzip client shares, so
                        // refreshes through either client are serialized.
                        synchronized(this) {
                            Logger2.tree.info("RefreshAccessTokenInterceptor invalid_grant")

                            val storedToken = AuthUtils.getStoredToken()

                            if (storedToken.created_at != lastCreatedAt) {
                                Logger2.tree.info("RefreshAccessTokenInterceptor NEW ACC TOKEN")

                                // Only the access_token query parameter changes; method, headers
                                // and body of the original request are reused.
                                val newUrl = request.url.newBuilder()
                                    .removeAllQueryParameters("access_token")
                                    .setQueryParameter("access_token",
                                        storedToken.access_token
                                    )
                                    .build()
                                response = chain.proceed(request.newBuilder().url(newUrl).build())
                            } else {
                                val refreshToken = storedToken.refresh_token

                                if (refreshToken != null) {
                                    Logger2.tree.info("RefreshAccessTokenInterceptor refreshToken != null")
                                }

                                val api = MyRetrofit.apiService
                                // This refresh runs synchronously while the lock is held, so other
                                // threads that hit invalid_grant wait here and then take the
                                // created_at branch above.
                                val oauth = api.requestToken(
                                    AppContext.appContext.resources.getString(R.string.client_id),
                                    AppContext.appContext.resources.getString(R.string.client_secret),
                                    "refresh_token",
                                    null,
                                    9725,
                                    refreshToken
                                ).execute()

                                // If the refresh fails, the original 400 or 401 response is
                                // returned unchanged.
                                if (oauth.isSuccessful) {
                                    Logger2.tree.info("RefreshAccessTokenInterceptor oauth.isSuccessful")

                                    val newToken = oauth.body()!!
                                    // The token is stored before the resend, so threads waiting on
                                    // the lock see its new created_at.
                                    AuthUtils.storeToken(newToken)

                                    val newUrl = request.url.newBuilder()
                                        .removeAllQueryParameters("access_token")
                                        .setQueryParameter("access_token", newToken.access_token)
                                        .build()
                                    response = chain.proceed(request.newBuilder().url(newUrl).build())

                                    // FetchRefreshedTokenAction runs afterwards on the IO
                                    // dispatcher; its errors are only logged and never affect the
                                    // returned response.
                                    AppScope.launch(Dispatchers.IO) {
                                        val fetchAction =
                                            FetchRefreshedTokenAction(this@RefreshAccessTokenInterceptor)
                                        try {
                                            fetchAction.process()
                                        } catch (e: Exception) {
                                            Logger2.tree.error(e, "RefreshAccessTokenInterceptor")
                                        }
                                    }
                                }
                            }
                        }

                    }
                }
            }

            val data =
                "RefreshAccessTokenInterceptor " + request.url.encodedPath + ", response: " + response.isSuccessful + " "

            Logger2.tree.info(data)

            return response
        }
    }

    /**
     * Adds the stored access token to requests marked with the authorize header, then logs a short
     * record of each call.
     */
    internal class AccessTokenInterceptor(private val context: Context) : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            var request: Request = chain.request()

            try {
                val authHeader: String? = request.header("authorize")

                // Only the exact value "1" triggers this, and the marker header is removed so it
                // never reaches the server. For example, GET /x with authorize: 1 becomes GET
                // /x?access_token=<token>.
                if ("1" == authHeader) {
                    val apiClient = ApiClient(context)
                    val tok = apiClient.loadStoredToken()
                    val newUrl = request.url.newBuilder()
                        .setQueryParameter("access_token", tok.access_token)
                        .build()
                    request = request.newBuilder()
                        .url(newUrl)
                        .removeHeader("authorize")
                        .build()
                }
            } catch (ex: Exception) {
                // Failures loading the token are rethrown as IOException, so the caller receives
                // them through OkHttp's normal call failure path.
                Logger2.tree.error(ex, request.toString())
                throw IOException(ex)
            }

            val response = chain.proceed(request)

            try {
                // The logged line has access_token stripped from the URL and holds at most the
                // first 16 bytes of the body. Because it is read through peekBody, the body is
                // left unread for the caller.
                val message = StringBuilder()
                    .append(request.method)
                    .append(" ")
                    .append(response.code)
                    .append(" ")
                    .append(request.url.newBuilder().removeAllQueryParameters("access_token").build())
                    .append(" ")
                    .append(response.peekBody(16).string())
                CrashLogger.logApiCall(message.toString())
            } catch (ignored: Exception) {
                // Logging errors are swallowed so they never fail the call.
                Logger2.tree.error(ignored, null)
            }

            return response
        }
    }

    /**
     * Wraps a socket factory so that each socket made by any of its five createSocket overloads
     * has TLS 1.2 as its only enabled protocol.
     */
    internal class Tls12SocketFactory(private val delegate: SSLSocketFactory) : SSLSocketFactory() {

        companion object {
            private val ENABLED_PROTOCOLS = arrayOf("TLSv1.2")
        }

        private fun enableTls12(socket: Socket): Socket {

            if (socket is SSLSocket) {
                // Sockets that are not SSL sockets pass through unchanged.
                socket.enabledProtocols = ENABLED_PROTOCOLS
            }

            return socket
        }

        @Throws(IOException::class)
        override fun createSocket(
            socket: Socket,
            host: String,
            port: Int,
            autoClose: Boolean
        ): Socket {
            return enableTls12(delegate.createSocket(socket, host, port, autoClose))
        }

        /**
         * Cipher suites are taken from the wrapped factory unchanged; only the protocol list is
         * restricted.
         */
        override fun getDefaultCipherSuites(): Array<String> {
            return delegate.defaultCipherSuites
        }

        override fun getSupportedCipherSuites(): Array<String> {
            return delegate.supportedCipherSuites
        }

        @Throws(IOException::class)
        override fun createSocket(host: String, port: Int): Socket {
            return enableTls12(delegate.createSocket(host, port))
        }

        @Throws(IOException::class)
        override fun createSocket(
            host: String,
            port: Int,
            localHost: InetAddress,
            localPort: Int
        ): Socket {
            return enableTls12(
                delegate.createSocket(
                    host,
                    port,
                    localHost,
                    localPort
                )
            )
        }

        @Throws(IOException::class)
        override fun createSocket(host: InetAddress, port: Int): Socket {
            return enableTls12(delegate.createSocket(host, port))
        }

        @Throws(IOException::class)
        override fun createSocket(
            address: InetAddress,
            port: Int,
            localAddress: InetAddress,
            localPort: Int
        ): Socket {
            return enableTls12(
                delegate.createSocket(
                    address,
                    port,
                    localAddress,
                    localPort
                )
            )
        }
    }

    /**
     * Resends a request once with a URL rewritten by ApiUrls.resolveUrl when proceeding throws
     * IllegalArgumentException or UnknownServiceException; any other exception propagates as it
     * is.
     */
    internal class UrlFixInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val oldRequest = chain.request()

            return try {
                chain.proceed(oldRequest)
            } catch (exc: Exception) {
                if (exc is IllegalArgumentException || exc is UnknownServiceException) {
                    val urlStr = oldRequest.url.toString()
                    check(!urlStr.isNullOrEmpty())
                    // The URL is logged with access_token removed.
                    val loggedUrl = oldRequest.url.newBuilder().removeAllQueryParameters("access_token").build().toString()
                    Logger2.tree.error(exc, "This Url could be fixed: " + loggedUrl)
                    // If resolveUrl returns null, the non-null assertion throws
                    // NullPointerException here instead of the original exception.
                    val newRequest = oldRequest.newBuilder()
                        .url(ApiUrls.resolveUrl(urlStr)!!)
                        .build()

                    // There is only one retry. A second IllegalArgumentException is logged and
                    // rethrown, and any other failure of the retry propagates without logging.
                    try {
                        chain.proceed(newRequest)
                    } catch (exc2: IllegalArgumentException) {
                        Logger2.tree.error(exc2, loggedUrl)
                        throw exc2
                    }
                } else {
                    throw exc
                }
            }
        }
    }

    // Alle Requests bekommen User-Agent, Accept-Language und App-Capabilities Header, z.B.:
    // App-Capabilities: gps=denied
    // App-Capabilities: gps=foreground
    // App-Capabilities: gps=always
    internal class HeaderInterceptor : Interceptor {

        /**
         * Scratch list that each capabilities event clears, refills and joins into
         * appCapabilities.
         */
        val capabilities: MutableList<String> = ArrayList<String>();

        /**
         * Null when the formatted string contains non-ASCII characters, such as an accented letter
         * in the device model. OkHttp rejects such header values, so in that case OkHttp's own
         * default User-Agent stays.
         */
        private val userAgent: String?

        private val acceptLanguage: String = Locale.getDefault().toLanguageTag()

        /**
         * Null until the first AppCapabilitiesChangedEvent arrives; while it is null, no
         * App-Capabilities header is sent.
         */
        var appCapabilities : String? = null;

        init {
            val userAgentStr = String.format(Locale.ROOT, "%s/%s (%s; Android %s; %s)",
                "spotted",
                "9.7.25",
                Build.MANUFACTURER.capitalize(),
                Build.VERSION.RELEASE,
                Build.MODEL.capitalize())

            userAgent = if (StandardCharsets.US_ASCII.newEncoder().canEncode(userAgentStr)) userAgentStr else null
            Logger2.tree.info(userAgent)
            // The subscription is not sticky, so events posted before this interceptor is built
            // are missed.
            EventBus.getDefault().register(this)
        }

        /**
         * Accept-Language is taken from the default locale once at construction, so a later locale
         * change only appears in a newly built client.
         */
        @Throws(IOException::class)
        override fun intercept(chain: Interceptor.Chain): Response {
            var request: Request = chain.request()

            val builder = request.newBuilder()

            // header() replaces any existing value, so these override values set by callers or by
            // OkHttp.
            if (userAgent != null) {
                builder.header("User-Agent", userAgent)
            }

            if (appCapabilities != null) {
                builder.header("App-Capabilities", appCapabilities!!)
            }

            builder.header("Accept-Language", acceptLanguage)

            request = builder.build()

            return chain.proceed(request)
        }

        /**
         * The values come from static state on AppCapabilitiesChangedEvent, not from the event
         * instance, which serves only as the trigger.
         */
        @Subscribe
        fun appCapabilitiesChangedEvent(event: AppCapabilitiesChangedEvent) {
            capabilities.clear();
            // Any other GPS state adds no entry.
            when (AppCapabilitiesChangedEvent.gpsState) {
                GpsState.Always -> {
                    capabilities.add("gps=always")
                }

                GpsState.Foreground -> {
                    capabilities.add("gps=foreground")
                }

                GpsState.Denied -> {
                    capabilities.add("gps=denied")
                }

                else -> {}
            }

            // A null pushState adds nothing. Example: Foreground with push enabled gives
            // "gps=foreground; push=enabled", while two unknown states give an empty string, which
            // is still sent as an empty header.
            if (AppCapabilitiesChangedEvent.pushState == true) {
                capabilities.add("push=enabled")
            } else if (AppCapabilitiesChangedEvent.pushState == false) {
                capabilities.add("push=disabled")
            }

            appCapabilities = capabilities.joinToString("; ")
        }
    }
}
