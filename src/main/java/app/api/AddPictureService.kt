/*
 * Holds the add-picture endpoint URL, resolved against the base URL, and inherits all request
 * handling from BaseWebservice.
 */
package app.api

import androidx.fragment.app.FragmentActivity
import app.core.BaseUrlProvider
import okhttp3.HttpUrl

class AddPictureService(context: FragmentActivity) : BaseWebservice(context) {

    companion object {
        val addPictureUrl: HttpUrl = BaseUrlProvider.getBaseUrl().newBuilder("api2/addpicture")!!.build()
    }
}
