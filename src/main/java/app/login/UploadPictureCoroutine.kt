/*
 * Uploads the chosen image as the profile picture while pickerOpened is true. On success it stores
 * the returned path on the profile, shows a success toast on the main thread and finishes
 * onboarding. A null result is only logged; an exception is logged and its message toasted.
 */
package app.login

import android.net.Uri
import api.ProfilePictureClient
import app.util.ToastResIdCoroutine
import app.util.ToastTextCoroutine
import de.tallator.bibflirt.R
import de.tallator.bibflirt.ui.login.AddPictureActivity
import ge.Logger2
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import net.UriHelper

suspend fun AddPictureActivity.uploadPicture(imageUri: Uri) {
	pickerOpened = true
	try {
		val updatedProfileInfo = ProfilePictureClient(this).uploadProfilePicture(UriHelper.toFile(imageUri))
		
		if (updatedProfileInfo == null) {
			Logger2.instance.log(IOException(resources.getString(R.string.misc_error)), null)
		} else {
			profile.profilepicturepath = updatedProfileInfo.path
			withContext(Dispatchers.Main.immediate, ToastResIdCoroutine(R.string.fragment_profile_profileupdate_success, 0, null))
			finishOnboarding()
		}
	} catch (ex: Exception) {
		Logger2.instance.log(ex, null)
		withContext(Dispatchers.Main.immediate, ToastTextCoroutine(ex.message, 0, null))
	}
	// Reached after both success and a caught exception, so the flag is reset in either case.
	pickerOpened = false
}
