package app.core

import okhttp3.HttpUrl

/**
 * The address of an image the backend names by a path (absolute, or relative to the backend's
 * base url; see BaseUrlProvider.parseUrl); null for an empty path.
 */
object ImageUrls {
    @JvmStatic fun toUrl(path: String?): HttpUrl? = BaseUrlProvider.parseUrl(path)
    @JvmStatic fun build(path: String?): HttpUrl? = BaseUrlProvider.parseUrl(path)
    @JvmStatic fun forPath(path: String?): HttpUrl? = BaseUrlProvider.parseUrl(path)
    @JvmStatic fun pictureUrl(path: String?): HttpUrl? = BaseUrlProvider.parseUrl(path)
}
