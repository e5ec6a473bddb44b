/*
 * Rewrites name-based android.resource URIs of the form package/type/name into the id-based form
 * package/id. URIs that do not fit this shape give null.
 */
package app.fetch

import android.content.ContentResolver
import android.net.Uri
import androidx.core.net.toUri
import request.FetchContext

class ResourceUriMapper : Fetcher {

    override fun map(data: Any, options: FetchContext): Uri? {
        val uri = data as Uri
        return if (isValidUri(uri)) {
            resolveUri(uri, options)
        } else {
            null
        }
    }

    private fun isValidUri(uri: Uri) =
        uri.scheme == ContentResolver.SCHEME_ANDROID_RESOURCE
                && !uri.authority.isNullOrBlank()
                && uri.pathSegments.size == 2

    private fun resolveUri(uri: Uri, context: FetchContext) =
        uri.let {
            val packageName = uri.authority ?: ""
            // getResourcesForApplication throws NameNotFoundException when the package is not
            // installed.
            val packageResources = context.context.packageManager.getResourcesForApplication(packageName)
            // The name is taken from the second path segment and the type from the first.
            // getIdentifier returns 0 when nothing matches, so check then throws
            // IllegalStateException.
            val id = packageResources.getIdentifier(
                it.pathSegments[1],
                it.pathSegments[0],
                packageName,
            )
            check(id != 0) { "Invalid android.resource URI: $it" }
            "android.resource://$packageName/$id".toUri()
        }
}
