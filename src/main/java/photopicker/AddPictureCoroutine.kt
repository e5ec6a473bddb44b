/*
 * Uploads a picture file for one profile slot and, on success, shows the picture in the given
 * ImageView and stores it in the fragment's lists and profile. The network call and the JSON
 * parsing run on Dispatchers.IO. The parsed result comes back to the calling coroutine's context,
 * where the views and fragment state are updated. Any exception, including a null file or a
 * response the server rejects, ends in the catch block. That block logs the error, clears the
 * in-progress flag and shows a failure toast.
 */
package photopicker

import android.widget.ImageView
import api.AddPictureClient
import app.util.LocationPermissions
import app.util.ToastResIdCoroutine
import app.util.ToastTextCoroutine
import app.util.addQueryParams
import de.tallator.bibflirt.R
import de.tallator.bibflirt.models.ModelPicture
import de.tallator.bibflirt.ui.profile.my.ProfileFragment
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

suspend fun addPictureCoroutine(fragment: ProfileFragment, position: Int, imageView: ImageView, file: File?) {
    // During upload, dragging is off and pictureUploadInProgress is set. Success and failure
    // restore both.
    fragment.pictureViews[position].setOnDragListener(null)
    fragment.pictureUploadInProgress = true
    try {
        val pic = withContext(Dispatchers.IO) {
            val picClient = AddPictureClient(fragment.activity!!)
            // The stored access token is sent as the access_token query parameter of the upload
            // URL.
            val token = picClient.loadStoredToken().access_token
            val params = mapOf("access_token" to token)

            // A null file throws here, inside the try, so the failure toast is shown.
            val uploaded = picClient.uploadPicture(file!!, AddPictureClient.addPictureUrl.addQueryParams(params))
            val picture = LocationPermissions.instance.getGson().fromJson(uploaded, ModelPicture::class.java)
            // Only a picture the server reports as successful counts as uploaded
            if (picture != null && picture.success) picture else null
        }

        // A null parse result, or success set to false, makes pic null, so this throws and a
        // rejected upload takes the catch path.
        val path = pic!!.path!!
        ProfileFragment.loadPictureInto(fragment, path, imageView)
        withContext(Dispatchers.Main.immediate, ToastResIdCoroutine(R.string.fragment_profile_picture_upload_successful, 0, null))

        fragment.pictureUploadInProgress = false
        fragment.pictures[position] = pic
        fragment.pictureViews[position].setOnDragListener(fragment.PictureDragListener(fragment.activity!!))
        // 0 is View.VISIBLE, so the slot's delete button appears once the picture is stored.
        fragment.deleteButtons[position].visibility = 0
        fragment.profile.pictures.set(position, pic)
    } catch (e: Exception) {
        Timber.e(e)
        fragment.pictureUploadInProgress = false
        // If the fragment is detached, activity is null and the drag listener stays unset.
        fragment.activity?.let { fragment.pictureViews[position].setOnDragListener(fragment.PictureDragListener(it)) }
        withContext(Dispatchers.Main.immediate, ToastTextCoroutine("Picture upload failed", 0, null))
    }
}
