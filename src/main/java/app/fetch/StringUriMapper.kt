/*
 * Parses any String into a Uri with toUri, with no check of scheme or format.
 */
package app.fetch

import android.net.Uri
import androidx.core.net.toUri
import request.FetchContext

class StringUriMapper : Fetcher {

    override fun map(data: Any, options: FetchContext): Uri? = (data as String).toUri()
}
