/*
 * Turns a numeric resource id into an android.resource URI in the app's own package. If the id is
 * not among the app's resources, it returns null.
 */
package app.fetch

import android.content.Context
import android.content.res.Resources
import android.net.Uri
import androidx.core.net.toUri
import request.FetchContext

class ResourceIdMapper : Fetcher {

    override fun map(data: Any, options: FetchContext): Uri? {
        // Any Number is accepted, and toInt truncates wider values such as Long.
        val resId = (data as Number).toInt()
        return if (isValidResource(options.context, resId)) {
            "android.resource://${options.context.packageName}/$resId".toUri()
        } else {
            null
        }
    }

    /**
     * getResourceEntryName throws NotFoundException for unknown ids, which is turned into false.
     */
    private fun isValidResource(context: Context, resId: Int) =
        try {
            context.resources.getResourceEntryName(resId) != null
        } catch (e: Resources.NotFoundException) {
            false
        }
}
