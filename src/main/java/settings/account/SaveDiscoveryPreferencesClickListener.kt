/*
 * Saves the discovery preferences and closes the screen. When the profile has an id, it copies the
 * chosen interest into the profile, builds a ModelPostProfile from the stored profile fields, and
 * starts the upload in a coroutine on IoDispatcher. The local DiscoveryPrefs are saved and
 * RESULT_OK is set whether or not the profile has an id.
 */
package settings.account

import android.app.Activity
import android.content.Intent
import android.view.View
import app.util.RealmUtils
import de.tallator.bibflirt.models.ModelPostProfile
import de.tallator.bibflirt.ui.settings.DiscoveryPreferencesActivity
import de.tallator.bibflirt.utils.DiscoveryPrefs
import kotlinx.coroutines.launch
import tracking.async.IoDispatcher

// write profile
class SaveDiscoveryPreferencesClickListener(private val activity: DiscoveryPreferencesActivity) : (View) -> Unit {
  override fun invoke(view: View) {
    with(activity) {
      RealmUtils.instance.realm().executeTransaction(r2.c_2.r)
      if (profile.hasId()) {
        profile.interestedin = discoveryPrefs.interestedIn
        val (haircolor, eyecolor) = profile.run { listOf(haircolor, eyecolor) }
        // Email and password stay null here; only the account screen's save in
        // saveProfileCoroutine fills them.
        ModelPostProfile(null,
            interestedin = profile.interestedin,
            birthdate = profile.birthdate?.let { birthdate ->
              ModelPostProfile.Birthday(birthdate.year, birthdate.monthValue, birthdate.dayOfMonth)
            },
            residenceId = profile.residence?.id,
            haircolor = haircolor,
            eyecolor = eyecolor,
            sizeincm = profile.sizeincm,
            bodyarts = profile.bodyarts,
            info = profile.info,
            gender = profile.gender,
            email = null,
            password = null).also { pendingUpdate ->
          d.f_2.q(activity).launch(IoDispatcher) {
            updateDiscoveryProfileCoroutine(pendingUpdate)
          }
        }
      }

      DiscoveryPrefs.save(discoveryPrefs)
      setResult(Activity.RESULT_OK, Intent())
      // `finish` runs as soon as `launch` returns, without waiting for the upload to complete.
      finish()
    }
  }
}
