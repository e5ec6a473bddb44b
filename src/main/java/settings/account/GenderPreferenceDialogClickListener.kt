/*
 * Shows a single-choice list for the interested-in setting, with the first `genders` entry plus
 * two string resources, and preselects the current choice.
 */
package settings.account

import android.view.View
import de.tallator.bibflirt.R
import de.tallator.bibflirt.ui.settings.DiscoveryPreferencesActivity

class GenderPreferenceDialogClickListener(private val activity: DiscoveryPreferencesActivity) : (View) -> Unit {
  override fun invoke(view: View) {
    with(activity) {
      s5.b_2(this, 0).apply {
        val items = arrayOf(
            genders[0],
            resources.getString(R.string.men_dative),
            resources.getString(R.string.women_and_men_dative))

        // Only one flag set picks 0 or 1; both set or neither set fall to 2, so female true with
        // male true gives 2.
        val checkedItem = when {
          discoveryPrefs.isInterestedInFemale && !discoveryPrefs.isInterestedInMale -> 0
          !discoveryPrefs.isInterestedInFemale && discoveryPrefs.isInterestedInMale -> 1
          else -> 2
        }

        setSingleChoiceItems(
            items, checkedItem, com.facebook.login.d_2(activity, 1))
      }.show()
    }
  }
}
