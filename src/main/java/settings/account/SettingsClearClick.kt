/*
 * Forwards a click to SettingsFragment.onClearClicked with the fragment given at construction; the
 * view is ignored.
 */
package settings.account

import android.view.View
import de.tallator.bibflirt.ui.settings.SettingsFragment

class SettingsClearClick(private val fragment: SettingsFragment) : (View) -> Unit {
    override fun invoke(view: View) {
        SettingsFragment.onClearClicked(fragment)
    }
}
