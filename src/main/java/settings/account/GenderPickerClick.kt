/*
 * Shows a single-choice dialog of the male and female labels, preselects the one matching the
 * gender field's text, and passes choices to GenderSelectedListener.
 */
package settings.account

import android.view.View
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import de.tallator.bibflirt.R

class GenderPickerClick(private val fragment: AccountSettingsFragment) : (View) -> Unit {
    override fun invoke(view: View) {
        val host = fragment

        val items = arrayOf(host.context!!.resources.getString(R.string.fragment_compose_male), host.context!!.resources.getString(R.string.fragment_compose_female))

        // Stays at index 0 when the field text matches neither label, as with the gender hint
        // placeholder; otherwise the last match wins.
        var selectedPos = 0
        var i = 0
        for (item in items) {
            if (item == host.binding.genderEt.text.toString()) {
                selectedPos = i
            }
            i++
        }

        val builder = MaterialAlertDialogBuilder(host.context!!, 0)
        builder.setTitle(R.string.fragment_registrationdata_hint_gender)
        builder.setSingleChoiceItems(items, selectedPos, GenderSelectedListener(host, items))
        builder.show()
    }
}
