/*
 * Fetches the profile for fragment.userId behind a progress dialog. A non-null b is stored as
 * dejavu inside realm.P, then the send button is enabled and onProfileLoaded runs. Afterwards the
 * dialog is dismissed, and a still-null dejavu ends in an error toast and a finished activity.
 */
package app.dm

import android.widget.Toast
import app.toast.Toasts
import app.util.AppContext
import app.core.dismissSafely
import de.tallator.bibflirt.R
import de.tallator.bibflirt.network.MyRetrofit
import de.tallator.bibflirt.ui.dm.DirectMessageFragment
import timber.log.Timber

internal class DirectMessageFetchProfile(private val fragment: DirectMessageFragment) {
    suspend operator fun invoke() {
        val context = fragment.context!!
        fragment.showProgressDialog(context, R.string.misc_loading)
        try {
            val api = MyRetrofit.service()
            val result = api.getProfile(fragment.userId, null).b
            if (result != null) {
                fragment.realm.P {
                    fragment.dejavu = result
                }
                // This ignores the input text; a blank message is caught later by
                // SendClickHandler's too-short dialog.
                fragment.binding.sendButton.isEnabled = true
                fragment.onProfileLoaded()
            }
        } catch (exception: Exception) {
            // Failures are logged and swallowed, so the cleanup below runs after every outcome of
            // the fetch.
            Timber.e(exception)
        }
        fragment.progressDialog.dismissSafely()
        if (fragment.dejavu == null) {
            Toasts.make(AppContext.get().resources.getText(R.string.misc_error), Toast.LENGTH_LONG).show()
            fragment.activity?.finish()
        }
    }
}
