/*
 * Opens a single-choice dialog of the first three entries of activity.genders, preselecting the
 * one that matches the discovery preferences, and hands the pick to DiscoveryDialogClickListener.
 */
package app.profile.settings

import android.view.View
import alerts.ChoiceDialogBuilder as b
import de.tallator.bibflirt.ui.settings.DiscoveryPreferencesActivity

class OptionChoiceClick(val activity: DiscoveryPreferencesActivity) : (View) -> Unit {

    override fun invoke(v: View) {
        val builder = b(0, activity)
        val genders = arrayOf(activity.genders[0], activity.genders[1], activity.genders[2])
        // Index 2 is preselected both when women and men are wanted and when neither flag is set.
        var checked = if(activity.discoveryPrefs.interestedInWomen && activity.discoveryPrefs.interestedInMen) {
            2
        }
        else if(activity.discoveryPrefs.interestedInWomen) {
            0
        }
        else if(activity.discoveryPrefs.interestedInMen) {
            1
        }else {
            2
        }
        builder.setSingleChoiceItems(genders, checked, DiscoveryDialogClickListener(activity))
        builder.show()
    }
}
