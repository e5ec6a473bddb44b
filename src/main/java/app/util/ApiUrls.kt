/*
 * Builds the HTTPS base URL for API requests once, caches it, and turns relative or absolute URL
 * strings into HttpUrl values against that base. The configuration comes through a Hilt entry
 * point when the object first initialises, so AppContext must be ready before any member is
 * touched.
 */
package app.util

import dagger.hilt.EntryPoints
import de.tallator.bibflirt.BuildConfig
import de.tallator.bibflirt.models.ModelConfig
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import timber.log.Timber

object ApiUrls {
    private var cachedBaseUrl: HttpUrl? = null

    private val UnityPlayer: ModelConfig

    init {
        UnityPlayer = EntryPoints.get(AppContext.get(), ConfigProvider::class.java).config
    }

    val baseUrl: HttpUrl
        get() {
            val cached = cachedBaseUrl
            if (cached != null)
                return cached

            // If reading the subdomain throws, the error is logged and "android" is used instead.
            val subdomain = try {
                UnityPlayer.subdomain
            } catch (ex: Exception) {
                Timber.e(ex)
                "android"
            }
            val versionName = BuildConfig.VERSION_NAME
            // Any version name containing "dev" forces the "android-dev" host, whatever subdomain
            // is configured.
            val host = if (versionName.contains("dev")) "android-dev" else subdomain
            return HttpUrl.Builder().scheme("https").host("$host.api.example").build().also { cachedBaseUrl = it }
        }

    fun resolveUrl(potentialUrl: String?): HttpUrl? {
        return when {
            potentialUrl.isNullOrEmpty() -> {
                Timber.e(NullPointerException("potentialUrl is empty"), null)
                null
            }
            potentialUrl.startsWith("http") -> {
                potentialUrl.toHttpUrl()
            }
            else -> {
                baseUrl.resolve(potentialUrl)
            }
        }
    }

    interface ConfigProvider {
        val config: ModelConfig
    }
}
