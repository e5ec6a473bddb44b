/*
 * Opens a single-choice dialog of the two types plus both joined with " & ", preselects the entry
 * that matches socializeMode and missedConnections, and passes the pick to
 * SettingsDialogClickListener with 0.
 */
package app.profile.settings

import android.view.View
import alerts.ChoiceDialogBuilder as b
import de.tallator.bibflirt.ui.settings.DiscoveryPreferencesActivity

class TypeChoiceClick(val activity: DiscoveryPreferencesActivity) : (View) -> Unit {

    override fun invoke(v: View) {
        val builder = b(0, activity)
        val types = arrayOf(activity.types[0],
                activity.types[1],
                activity.types[0] + " & " + activity.types[1])
        // The combined entry, index 2, is also preselected when neither mode is on.
        var checked = if(activity.discoveryPrefs.socializeMode && activity.discoveryPrefs.missedConnections) {
            2
        }
        else if(activity.discoveryPrefs.socializeMode) {
            0
        }
        else if(activity.discoveryPrefs.missedConnections) {
            1
        }else {
            2
        }
        builder.setSingleChoiceItems(types, checked, SettingsDialogClickListener(activity, 0))
        builder.show()
    }
}
