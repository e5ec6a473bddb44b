/*
 * Uploads a profile picture as multipart form data, with the stored access token added as a query
 * parameter, and parses the JSON reply with Gson. The result is returned only when its success
 * field is true; a false or missing flag, or a null parse result, gives null.
 */
package api

import android.content.Context
import app.util.ApiUrls
import app.util.GsonProvider
import de.tallator.bibflirt.models.ModelPicture
import java.io.File

class ProfilePictureClient(context: Context) : ApiClient(context) {

    fun uploadProfilePicture(file: File): ModelPicture? {
        val accessToken = loadStoredToken().access_token
        val postfields = mapOf("access_token" to accessToken)
        val response = uploadPicture(file, addQueryParams(profilePictureUrl, postfields))
        val modelPicture = GsonProvider.get().fromJson(response, ModelPicture::class.java)
        return if (modelPicture?.success == true) modelPicture else null
    }

    companion object {
        val profilePictureUrl = ApiUrls.getBaseUrl().newBuilder("api2/profilepicture")!!.build()
    }
}
