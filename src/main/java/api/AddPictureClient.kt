/*
 * Holds the addpicture endpoint URL, built once from the base URL when the companion first loads.
 */
package api

import android.content.Context
import app.util.ApiUrls

class AddPictureClient(context: Context) : ApiClient(context) {
    companion object {
        val addPictureUrl = ApiUrls.getBaseUrl().newBuilder("api2/addpicture")!!.build()
    }
}
