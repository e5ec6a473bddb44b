/*
 * Shows a single-choice dialog on click that lists the activity's genders, preselected from
 * matchWomen and matchMen, and passes the choice to PreferenceDialogClickListener with argument 0.
 */
package app.profile.settings

import android.view.View
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import de.tallator.bibflirt.ui.settings.DiscoveryPreferencesActivity

class DiscoveryVisibilityDialogClick(val activity: DiscoveryPreferencesActivity) : (View) -> Unit {
    override fun invoke(it: View) {
        MaterialAlertDialogBuilder(activity).apply {
            setSingleChoiceItems(
                activity.genders,
                when {
                    // Both is tested first because the single-flag checks below would otherwise
                    // catch it as 0; neither also maps to 2.
                    activity.discoveryPrefs.matchWomen && activity.discoveryPrefs.matchMen -> 2
                    activity.discoveryPrefs.matchWomen -> 0
                    activity.discoveryPrefs.matchMen -> 1
                    else -> 2
                }, PreferenceDialogClickListener(activity, 0)
            )
        }.show()
    }
}
