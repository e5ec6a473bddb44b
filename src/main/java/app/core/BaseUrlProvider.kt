package app.core

import de.tallator.bibflirt.models.ModelConfig
import dagger.hilt.EntryPoints as EntryPointAccess
import okhttp3.HttpUrl as Url
import okhttp3.HttpUrl.Companion.toHttpUrl
import logging.AppLog

internal object BaseUrlProvider {
    /**
     * Returns the baseUrl for the subdomain.
     */
    fun getBaseUrl(): Url {
        // The cached Url stays in use until saveConfig clears it, so a new subdomain applies only
        // after that.
        cachedBaseUrl?.let { return it }
        // Setting: the system property bibflirt.base.url, when set, replaces the app's own host.
        System.getProperty("bibflirt.base.url")?.let { return it.toHttpUrl().also { url -> cachedBaseUrl = url } }

        val subdomain = try {
            // If the config cannot be read, the host falls back to the "android" subdomain so a
            // base URL is still built.
            config.subdomain
        } catch (ex: Exception) {
            AppLog.logger.error(null, ex)
            "android"
        }

        val sub = if ("10.7.0".contains("dev")) "android-dev" else subdomain
        val builder = Url.Builder()
        builder.scheme("https")
        builder.host("${sub}.service.example")
        return builder.build()
            .also { cachedBaseUrl = it }
    }

    /**
     * This function accepts a url or relative url, parses it and returns the [Url].
     * It returns null if the input url is empty.
     * If it is a relative url it is based on [getBaseUrl]
     */
    fun parseUrl(potentialUrl: String?): Url? {
        if (potentialUrl.isNullOrEmpty()) {
            val ex = NullPointerException("potentialUrl is empty")
            AppLog.logger.error(null, ex)
            return null
        }
        // Anything starting with "http", including "https", is parsed as absolute; other strings
        // are resolved against the base URL.
        return if (potentialUrl.startsWith("http")) {
            potentialUrl.toHttpUrl()
        } else getBaseUrl().resolve(potentialUrl)
    }

    var cachedBaseUrl: Url? = null

    interface ConfigProvider {
        val config: ModelConfig
    }

    /**
     * Fetched once through the entry point, when this object is first used.
     */
    private val config: ModelConfig =
        EntryPointAccess.get(getApplication(), ConfigProvider::class.java).config
}
