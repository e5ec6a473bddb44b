/*
 * Opens a BirthdayDialog preset with the fragment's current profile birthdate; if the profile has
 * not been assigned yet, reading it throws.
 */
package settings.account

import android.view.View
import app.dialog.BirthdayDialog

class BirthdayPickerClick(private val fragment: AccountSettingsFragment) : (View) -> Unit {
    override fun invoke(view: View) {
        val host = fragment

        val dialog = BirthdayDialog()
        dialog.birthdate = host.profile.birthdate
        dialog.show(host.parentFragmentManager, BirthdayDialog::class.java.name)
    }
}
