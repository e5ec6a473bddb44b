/*
 * Loads the user's profile from the server, sending the last known location only when asked, and
 * refreshes the profile fragment from the result. On success it takes the server's missing-field
 * list without the birthdate entry and saves the profile to the local store. It then runs
 * tracking, redraws the views and toasts any completeness message. On failure it logs the error
 * and picks a tracking or listener call. It then snapshots the fragment's current profile as the
 * original and redraws from it. The progress bar is shown just before the request.
 */
package app.facebookpicture

import android.widget.Toast
import api.Locations
import app.core.ToastFactory
import app.core.UserProfileStore
import app.core.isActiveFragment
import logging.AppLog
import de.tallator.bibflirt.network.MyRetrofit
import de.tallator.bibflirt.ui.profile.my.ProfileFragment
import kotlin.coroutines.cancellation.CancellationException

class FetchProfileDataCoroutine(private val fragment: ProfileFragment, private val useLocation: Boolean) {
    suspend fun fetchProfileData() {
        // Returns before the progress bar is shown, so an inactive fragment sees no UI change.
        if (!isActiveFragment(fragment)) {
            return
        }
        // With useLocation false, or no last location, both coordinates are null and the request
        // goes out without a position.
        val location = if (useLocation) Locations.getLastLocation() else null
        val latitude = location?.latitude
        val longitude = location?.longitude

        fragment.binding.progressBar.show()
        try {
            val profile = MyRetrofit.getApi().getProfileAt(latitude, longitude)

            fragment.missingFields = profile.missingData
            // Birthdate is dropped here, so it is never counted among the fragment's missing
            // fields after a load.
            fragment.missingFields.remove(MissingProfileField.MISSING_BIRTHDATE)

            UserProfileStore.saveProfile(profile)
            fragment.trackBranchEvents()

            if (fragment.profileActivity != null) {
                fragment.trackLoggedInUser()
            }
            fragment.updateViews()
            fragment.refreshProfileViews()
            val message = profile.completeness.message
            if (!message.isNullOrEmpty()) {
                ToastFactory.makeToast(Toast.LENGTH_LONG, message).show()
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            AppLog.tree.error(null, e)
            // When the fragment is attached and has its activity, the logged-in user is tracked.
            // Otherwise the event listener is told, and it must be non-null there.
            if (!fragment.isDetached() && fragment.profileActivity != null) {
                fragment.trackLoggedInUser()
            } else {
                fragment.eventListener!!.onProfileUpdated()
            }
            // Errors in this fallback refresh are logged instead of escaping, so the progress bar
            // can still be hidden.
            try {
                fragment.trackBranchEvents()
                fragment.originalProfile = fragment.profile.clone()

                fragment.updateViews()
                fragment.refreshProfileViews()
            } catch (e: Exception) {
                AppLog.tree.error(null, e)
            }
        }
        fragment.binding.progressBar.hide()
    }
}
