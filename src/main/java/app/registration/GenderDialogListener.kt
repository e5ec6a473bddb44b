/*
 * Applies a gender dialog choice: shows its label, stores its index in app preferences, then
 * closes the dialog.
 */
package app.registration

import android.content.DialogInterface
import androidx.core.content.edit
import api.getAppPrefs

/**
 * Listener to handle gender picker
 */
class GenderDialogListener(private val parent: FillRegistrationFragment, private val items: Array<CharSequence>) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        parent.binding.genderEt.setText(items[which] as String)
        getAppPrefs().edit {
            // The continue check treats any stored index of 0 or more as a chosen gender.
            putInt("gender", which)
        }
        dialog.dismiss()
    }
}
