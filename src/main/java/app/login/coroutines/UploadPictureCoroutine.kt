/*
 * Uploads a picked image file through ProfilePictureService. On success it stores the returned
 * path on the activity's profile, shows a success toast on the main thread and finishes setup.
 * pickerLaunched stays true for the whole attempt and is cleared at the end.
 */
package app.login.coroutines

import android.net.Uri
import android.widget.Toast
import androidx.core.net.toFile
import app.api.ProfilePictureService
import app.core.ToastFactory
import logging.AppLog
import de.tallator.bibflirt.R
import de.tallator.bibflirt.ui.login.AddPictureActivity
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend inline fun uploadPictureCoroutine(activity: AddPictureActivity, uri: Uri) {
    activity.pickerLaunched = true

    try {
        val service = ProfilePictureService(activity)
        // toFile() accepts only file-scheme URIs, so any other scheme throws and is handled by the
        // catch below.
        val response = service.fetchProfilePicture(uri.toFile())

        // Kein Bild vom Server erhalten
        if (response == null) {
            // A null response is only logged, so the user sees no toast and setup does not finish.
            val e = IOException(activity.resources.getString(R.string.misc_error))
            AppLog.error(null, e)
        } else {
            // Kick off change
            activity.profile.profilepicturepath = response.path

            withContext(Dispatchers.Main.immediate) {
                ToastFactory.makeToast(
                    Toast.LENGTH_SHORT, activity.resources.getText(R.string.fragment_profile_profileupdate_success)
                ).show()
            }

            AddPictureActivity.finishSetup(activity)
        }
    } catch (e: Exception) {
        AppLog.error(null, e)
        val message = e.message
        withContext(Dispatchers.Main.immediate) {
            ToastFactory.makeToast(Toast.LENGTH_SHORT, message).show()
        }
    }

    activity.pickerLaunched = false
}
