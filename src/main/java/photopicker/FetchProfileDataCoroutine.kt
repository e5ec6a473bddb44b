/*
 * Loads the user's profile from the API, optionally with the last known coordinates, and refreshes
 * the fragment with it. On success the server's missing-field list, minus the birthdate entry,
 * replaces missingFields and the profile goes to ProfileHolder. Then login tracking, setup
 * completion, view binding and picture loading run in that order. On any other failure it binds
 * the fragment's current profile instead and keeps a clone of it as savedProfile. The progress bar
 * is shown before the request and hidden afterwards.
 */
package photopicker

import android.location.Location
import android.widget.Toast
import de.tallator.bibflirt.network.MyRetrofit
import de.tallator.bibflirt.ui.profile.my.ProfileFragment
import app.util.isFragmentActive
import app.util.ProfileHolder
import logging.Logger2
import pusher.Locations
import toast.ToastFactory
import kotlin.coroutines.cancellation.CancellationException

/** Coroutine back-end for [ProfileFragment.fetchProfileData]. */
internal class FetchProfileDataCoroutine(private val fragment: ProfileFragment, private val useLocation: Boolean) {
  /**
   * Fetches the current profile, sending the last known location coordinates when [useLocation] is set.
   */
  suspend fun fetchProfileData() {
    // Returns before touching the binding or the progress bar when the fragment is no longer
    // active.
    if (!fragment.isFragmentActive()) {
      return
    }

    // Without useLocation, or with no known location, both lat and lon are sent as null.
    val location: Location? = if (useLocation) Locations.instance.lastLocation else null
    val lat = location?.latitude
    val lon = location?.longitude

    fragment.binding.progressBar.show()

    try {
      val profile = MyRetrofit.apiService().getProfileAt(lat, lon)
      fragment.missingFields = profile.missingData
      fragment.missingFields.remove(StreamLoadedEvent.MISSING_BIRTHDATE)
      ProfileHolder.saveProfile(profile)

      fragment.trackLoginEvents()
      if (fragment.profileActivity != null) {
        fragment.completeProfileSetup()
      }
      fragment.bindProfileToViews()
      fragment.loadPictures()

      val message = profile.completeness.message
      if (!message.isNullOrEmpty()) {
        ToastFactory.makeText(message, Toast.LENGTH_LONG).show()
      }
    } catch (e: CancellationException) {
      // Rethrown so that cancellation propagates instead of running the fallback path.
      throw e
    } catch (e: Exception) {
      Logger2.instance.d(e, null)
      if (!fragment.isDetached && fragment.profileActivity != null) {
        fragment.completeProfileSetup()
      } else {
        fragment.eventListener!!.onAccountChanged()
      }

      try {
        fragment.trackLoginEvents()
        fragment.savedProfile = fragment.currentProfile().clone()
        fragment.bindProfileToViews()
        fragment.loadPictures()
      } catch (e1: Exception) {
        Logger2.instance.d(e1, null)
      }
    }
    fragment.binding.progressBar.hide()
  }
}
