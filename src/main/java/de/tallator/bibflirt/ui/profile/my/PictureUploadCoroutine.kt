/*
 * Uploads a picture for one profile slot, as a suspend extension on ProfileFragment. It refreshes
 * the token, uploads the file and parses the response on the IO dispatcher, then updates the
 * fragment's picture lists and views. The slot's drag listener and the pictureUploadInProgress
 * flag are held for the whole upload and restored on both success and failure.
 */
package de.tallator.bibflirt.ui.profile.my

import android.view.View
import android.widget.ImageView
import app.api.AddPictureService
import app.api.BaseWebservice
import app.core.gson
import app.core.toast
import de.tallator.bibflirt.R
import de.tallator.bibflirt.models.ModelPicture
import logging.AppLog
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend inline fun ProfileFragment.uploadPicture(index: Int, imageView: ImageView, file: File?) {
    // Dragging is switched off for this slot until the upload ends, so the slot cannot be moved
    // while its result is pending.
    profileImageViews[index].setOnDragListener(null)
    pictureUploadInProgress = true
    try {
        // A missing or unsuccessful response yields null, and the trailing !! then throws inside
        // the try, so that case ends in the failure branch.
        val model = withContext(Dispatchers.IO) {
            val addPictureService = AddPictureService(activity!!)
            val refreshAccessToken = addPictureService.refreshAccessToken()
            val accessToken = refreshAccessToken.access_token
            val queryParams = mapOf("access_token" to accessToken)
            val pictureModel = addPictureService.uploadFile(
                file!!,
                BaseWebservice.helpers.addQueryParams(AddPictureService.addPictureUrl, queryParams)
            )

            // Only a picture the server reports as successful is used
            gson().fromKson(ModelPicture::class.java, pictureModel).let { if (it?.success == true) it else null }
        }!!

        showProfilePicture(model.path!!, imageView)

        withContext(Dispatchers.Main.immediate) {
            R.string.fragment_profile_picture_upload_successful.toast()
        }

        pictureUploadInProgress = false
        pictures[index] = model

        val currentImageView = profileImageViews[index]
        currentImageView.setOnDragListener(DragListener(activity!!))
        pictureImageViews().value[index].visibility = View.VISIBLE

        val updatedPictures = profile().pictures
        updatedPictures[index] = model
    } catch (t: Exception) {
        AppLog.e(null, t)
        pictureUploadInProgress = false
        // Restoring the listener needs the activity, so it happens only if the fragment is still
        // attached.
        activity?.let { profileImageViews[index].setOnDragListener(DragListener(it)) }
        withContext(Dispatchers.Main.immediate) {
            "Picture upload failed".toast()
        }
    }
}
