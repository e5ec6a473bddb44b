/*
 * Builds and caches the backend base URL over https from a configured subdomain, and turns
 * relative paths into absolute URLs against it.
 */
package de.tallator.bibflirt.utils

import de.tallator.bibflirt.models.ModelConfig
import okhttp3.HttpUrl
import org.koin.core.KoinComponent
import org.koin.core.inject
import timber.log.Timber

object Urls : KoinComponent {
    private val modelConfig: ModelConfig by inject()

    private var cachedBaseUrl: HttpUrl? = null

    fun getBaseUrl(): HttpUrl {
        cachedBaseUrl?.let { return it }

        // If reading the configured subdomain throws, the default subdomain is used and the error
        // is logged at debug level.
        val configSubdomain = try {
            modelConfig.subdomain
        } catch (ex: Exception) {
            Timber.d(ex)
            "android"
        }

        // dev versions always talk to the dev backend
        val subdomain = if ("9.5.29".contains("dev")) {
            "android-dev"
        } else {
            configSubdomain
        }

        return HttpUrl.Builder()
            .scheme("https")
            .host("$subdomain.backend.example")
            .build()
            .also { cachedBaseUrl = it }
    }

    fun resolveUrl(potentialUrl: String?): String? {
        if (potentialUrl.isNullOrEmpty()) {
            Timber.d(NullPointerException("potentialUrl is empty"))
            return null
        }

        // Any value starting with http, including https, passes through unchanged. Otherwise it is
        // appended to the base URL, whose string ends in a slash.
        return if (potentialUrl.startsWith("http")) {
            potentialUrl
        } else {
            "${getBaseUrl()}$potentialUrl"
        }
    }
}
