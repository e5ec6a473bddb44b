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
                    // The both-flags case must come first, or the visibilityWomen branch would
                    // take it. Neither flag also preselects 2.
                    activity.discoveryPrefs.visibilityWomen && activity.discoveryPrefs.visibilityMen -> 2
                    activity.discoveryPrefs.visibilityWomen -> 0
                    activity.discoveryPrefs.visibilityMen -> 1
                    else -> 2
                }, PreferenceDialogClickListener(activity, 0)
            )
        }.show()
    }
}
