/*
 * Forwards any click to the fragment's showDiscoveryGenderDialog and ignores the clicked view.
 */
package app.profile.settings

import android.view.View
import de.tallator.bibflirt.ui.settings.SettingsFragment

class ShowDiscoveryGenderClick(val fragment: SettingsFragment) : (View) -> Unit {
    override fun invoke(view: View) {
        fragment.showDiscoveryGenderDialog()
    }
}
