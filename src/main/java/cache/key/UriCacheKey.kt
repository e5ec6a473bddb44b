/*
 * Coil keyer for Uri data: android.resource URIs get the current night-mode bits appended, so day
 * and night variants are cached separately, while other URIs are keyed by their string.
 */
package cache.key

import android.content.ContentResolver
import android.content.res.Configuration
import android.net.Uri
import coil.request.Options

/* Returns a cache key derived from the url. */
class UriCacheKey : coil.key.Keyer<Any> {
    override fun key(data: Any, options: Options) =
        with (data as Uri) {
            if (scheme == ContentResolver.SCHEME_ANDROID_RESOURCE) {
                "$this-${options.context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK}"
            } else {
                toString()
            }
        }
}
