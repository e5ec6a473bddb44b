/*
 * Maps a Uri to a File when it holds an absolute filesystem path, either with no scheme or with
 * the file scheme. Asset URIs and all other URIs give null.
 */
package app.fetch

import android.content.ContentResolver
import android.net.Uri
import request.FetchContext
import java.io.File

class FileUriMapper : Fetcher {

    override fun map(data: Any, options: FetchContext): File? {
        // Any input that is not a Uri throws ClassCastException.
        var candidate = data as Uri
        val isAsset =
            candidate.scheme == ContentResolver.SCHEME_FILE && candidate.pathSegments.firstOrNull() == "android_asset"

        // Only absolute paths without a scheme (or with the file scheme) are turned into files.
        val treatAsPath =
            !isAsset && (candidate.scheme == null || candidate.scheme == ContentResolver.SCHEME_FILE)
                    && (candidate.path?.startsWith('/') == true) && candidate.pathSegments.firstOrNull() != null

        return when {
            isAsset -> {
                null
            }

            treatAsPath -> {
                // The file scheme is stripped so that the string passed to File does not start
                // with "file:".
                if (candidate.scheme != null) {
                    candidate =
                        candidate
                            .buildUpon()
                            .scheme(null)
                            .build()
                }
                File(candidate.toString())
            }

            else -> {
                null
            }
        }
    }
}
