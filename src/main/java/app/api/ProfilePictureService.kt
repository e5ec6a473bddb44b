/*
 * Uploads an image to the profile picture endpoint with a fresh access token in the query, and
 * returns the parsed ModelPicture when it reports success.
 */
package app.api

import androidx.fragment.app.FragmentActivity
import app.core.BaseUrlProvider
import app.core.AppUtils
import de.tallator.bibflirt.models.ModelPicture
import okhttp3.HttpUrl
import java.io.File

class ProfilePictureService(context: FragmentActivity) : BaseWebservice(context) {

    companion object {
        val profilePictureUrl: HttpUrl = BaseUrlProvider.getBaseUrl().newBuilder("api2/profilepicture")!!.build()
    }

    fun fetchProfilePicture(file: File): ModelPicture? {
        val authToken = refreshAccessToken().access_token
        val queryParams = mapOf(Pair("access_token", authToken))

        val url = with(BaseWebservice.RequestHelpers) {
            profilePictureUrl.addQueryParams(queryParams)
        }

        // NoNetworkException when offline and IOException on non-2xx codes propagate from here
        // uncaught.
        val json = uploadFile(file, url)
        // Gson returns null for empty JSON, so both null and success=false give null.
        with(AppUtils.getGson().fromJson(json, ModelPicture::class.java)) {
            if (this != null && success) {
                return this
            } else {
                return null
            }
        }
    }
}
