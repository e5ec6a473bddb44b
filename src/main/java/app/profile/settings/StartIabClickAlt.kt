/*
 * Delegates a click to DiscoveryPreferencesActivity.startIabActivity for the given activity; the
 * view itself is ignored.
 */
package app.profile.settings

import android.view.View
import de.tallator.bibflirt.ui.settings.DiscoveryPreferencesActivity

class StartIabClickAlt(val activity: DiscoveryPreferencesActivity) : (View) -> Unit {
    override fun invoke(it: View) {
        DiscoveryPreferencesActivity.startIabActivity(activity)
    }
}
