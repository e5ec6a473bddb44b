package photopicker

import android.widget.Toast
import de.tallator.bibflirt.R
import de.tallator.bibflirt.models.ModelPostProfile
import de.tallator.bibflirt.models.ModelProfile
import de.tallator.bibflirt.network.MyRetrofit
import de.tallator.bibflirt.ui.profile.my.ProfileFragment
import app.util.ProgressDialogFactory
import app.core.dismissSafely
import app.util.toastOnMain
import logging.Logger2
import ce.Response

/** Coroutine back-end for [ProfileFragment.updateProfileData]. */
class UpdateProfileDataCoroutine(private val fragment: ProfileFragment, private val profile: ModelPostProfile) {
  /** Sends a profile update and applies the returned [ModelProfile]. */
  suspend fun updateProfileData() {
    // Stored on the fragment so the finally block can dismiss it. Both profileActivity and context
    // must be non-null at this point.
    fragment.dialog = ProgressDialogFactory.instance.createProgressDialog(
      fragment.profileActivity!!, fragment.context!!.resources.getString(R.string.misc_loading)
    )
    try {
      // The fragment's dialog stays up until this call completes or fails.
      val response: Response<ModelProfile> = MyRetrofit.apiService().updateProfile(profile)
      val body = response.body()
      // A response with no body shows no save result and raises no error toast. The dialog is
      // still dismissed.
      if (body != null) {
        ProfileFragment.showSaveResult(fragment, body)
      }
    } catch (e: Exception) {
      Logger2.instance.d(e, null)
      // Shows the error message on the main thread
      toastOnMain(e.message, Toast.LENGTH_SHORT)
    } finally {
      dismissSafely(fragment.dialog)
    }
  }
}
