/*
 * Shows a single-choice list of the activity's first three `genders` entries, preselects the entry
 * that matches the woman and man interest flags, and hands the choice to
 * DiscoveryPreferenceClickListener.
 */
package settings.account

import android.view.View
import de.tallator.bibflirt.ui.settings.DiscoveryPreferencesActivity

class EyeColorPreferenceDialogClickListener(private val activity: DiscoveryPreferencesActivity) : (View) -> Unit {
  override fun invoke(view: View) {
    with(activity) {
      s5.b_2(this, 0).apply {
        // `genders` must hold at least three entries, or the copies below throw an index error.
        val items = arrayOf("", "", "")
        items[0] = genders[0]
        items[1] = genders[1]
        items[2] = genders[2]
        // Both flags set and neither flag set both map to index 2, so a user with no interest set
        // sees the third entry checked.
        val checkedItem = when {
          discoveryPrefs.isInterestedInWoman && discoveryPrefs.isInterestedInMan -> 2
          discoveryPrefs.isInterestedInWoman -> 0
          discoveryPrefs.isInterestedInMan -> 1
          else -> 2
        }
        setSingleChoiceItems(
            items, checkedItem, DiscoveryPreferenceClickListener(activity, 0))
      }.show()
    }
  }
}
