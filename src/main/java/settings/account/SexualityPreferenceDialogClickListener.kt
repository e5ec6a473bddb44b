/*
 * Shows the activity's `genders` as a single-choice list for who is sought, preselects from the
 * seeking flags, and passes the choice to DiscoveryFilterClickListener.
 */
package settings.account

import android.view.View
import de.tallator.bibflirt.ui.settings.DiscoveryPreferencesActivity

class SexualityPreferenceDialogClickListener(private val activity: DiscoveryPreferencesActivity) : (View) -> Unit {
  override fun invoke(view: View) {
    with(activity) {

      s5.b_2(this, 0).apply {
        // Both flags set or neither flag set checks index 2.
        val checkedItem = when {
          discoveryPrefs.isSeekingFemale && discoveryPrefs.isSeekingMale -> 2
          discoveryPrefs.isSeekingFemale -> 0
          discoveryPrefs.isSeekingMale -> 1
          else -> 2
        }
        setSingleChoiceItems(
            genders, checkedItem, DiscoveryFilterClickListener(activity, 0))
      }.show()
    }
  }
}
