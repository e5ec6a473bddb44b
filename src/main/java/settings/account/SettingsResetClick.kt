/*
 * Forwards a click to SettingsFragment.onResetClicked with the fragment given at construction; the
 * view is ignored.
 */
package settings.account

import android.view.View
import de.tallator.bibflirt.ui.settings.SettingsFragment

class SettingsResetClick(private val fragment: SettingsFragment) : (View) -> Unit {
    override fun invoke(view: View) {
        SettingsFragment.onResetClicked(fragment)
    }
}
