/*
 * Forwards any click to the fragment's showPeopleGenderDialog and ignores the clicked view.
 */
package app.profile.settings

import android.view.View
import de.tallator.bibflirt.ui.settings.SettingsFragment

class PeopleGenderClick(val fragment: SettingsFragment) : (View) -> Unit {
    override fun invoke(view: View) {
        fragment.showPeopleGenderDialog()
    }
}
