package settings

import android.view.View
import de.tallator.bibflirt.ui.settings.SettingsFragment

// Click handlers of the discovery-settings rows; each opens the row's choice dialog, whose pick
// also refreshes the text shown under the row.

/** People row: whom the people stream shows (interested-in genders). */
class PeopleGenderClick(val fragment: SettingsFragment) : (View) -> Unit {
    override fun invoke(view: View) = SettingsFragment.showDiscoveryGenderDialog(fragment)
}

/** Love-notes row "from": the genders whose notes are shown. */
class LoveNotesGenderFromClick(val fragment: SettingsFragment) : (View) -> Unit {
    override fun invoke(view: View) = SettingsFragment.showLoveNotesGenderDialog(fragment)
}

/** Love-notes row "for": the genders the notes are written for. */
class LoveNotesGenderForClick(val fragment: SettingsFragment) : (View) -> Unit {
    override fun invoke(view: View) = SettingsFragment.showPeopleGenderDialog(fragment)
}

/** Love-notes type row: friends notes, flirt notes or both. */
class LoveNotesTypeClick(val fragment: SettingsFragment) : (View) -> Unit {
    override fun invoke(view: View) = SettingsFragment.showLoveNotesTypeDialog(fragment)
}
