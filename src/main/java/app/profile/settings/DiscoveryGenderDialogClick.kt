/*
 * Shows a single-choice dialog on click with three options (the first entry of the activity's
 * genders, men, and women and men) and hands the chosen index to DialogClickHandler with argument
 * 1.
 */
package app.profile.settings

import android.view.View
import app.dialogs.DialogClickHandler
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import de.tallator.bibflirt.R
import de.tallator.bibflirt.ui.settings.DiscoveryPreferencesActivity

class DiscoveryGenderDialogClick(val activity: DiscoveryPreferencesActivity) : (View) -> Unit {
    override fun invoke(it: View) {
        MaterialAlertDialogBuilder(activity).apply {
            setSingleChoiceItems(
                arrayOf(
                    activity.genders[0],
                    activity.resources.getString(R.string.men_dative),
                    activity.resources.getString(R.string.women_and_men_dative),
                ), when {
                    // Women only preselects 0 and men only preselects 1; both flags set, or
                    // neither, fall through to 2.
                    activity.discoveryPrefs.lookingForWomen && !activity.discoveryPrefs.lookingForMen -> 0
                    !activity.discoveryPrefs.lookingForWomen && activity.discoveryPrefs.lookingForMen -> 1
                    else -> 2
                }, DialogClickHandler(activity, 1)
            )
        }.show()
    }
}
