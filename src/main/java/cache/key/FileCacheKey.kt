package cache.key

import coil.request.Options
import java.io.File

/* Returns a cache key derived from the file's path and optionally its last modified time. */
class FileCacheKey(
    private val includeLastModified: Boolean,
) : coil.key.Keyer<Any> {
    /**
     * The data must be a File; anything else throws ClassCastException.
     */
    override fun key(data: Any, options: Options) =
        with (data as File) {
            // Adding the modification time makes an edited file map to a new key.
            if (includeLastModified) {
                "${path}:${lastModified()}"
            } else {
                path
            }
        }
}
