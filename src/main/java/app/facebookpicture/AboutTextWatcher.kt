/*
 * Keeps the profile's about-text character counter in step with each edit. Past 500 characters it
 * turns the counter red and adds MISSING_INFO to the fragment's missing fields. At or below 500 it
 * restores the normal color and removes that entry. After every non-null edit it also records
 * "About Updated" in the activity's options.
 */
package app.facebookpicture

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.core.content.ContextCompat
import de.tallator.bibflirt.R
import de.tallator.bibflirt.ui.profile.my.ProfileFragment

class AboutTextWatcher(private val fragment: ProfileFragment) : TextWatcher {
    override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}

    override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}

    /**
     * A null editable changes nothing: the counter, the missing fields and the options flag all
     * stay as they were.
     */
    override fun afterTextChanged(editable: Editable?) {
        val missingField = MissingProfileField.MISSING_INFO
        if (editable != null) {
            fragment.binding.textLeftTv.visibility = View.VISIBLE
            fragment.binding.textLeftTv.text = fragment.context!!.resources.getString(R.string.fragment_profile_text_left, editable.length)
            // Example: 501 characters turns the counter red and adds MISSING_INFO. Deleting one
            // character brings it to 500, which restores black_74 and removes the entry.
            if (editable.length > 500) {
                fragment.binding.textLeftTv.setTextColor(ContextCompat.getColor(fragment.context!!, R.color.warning_red))
                fragment.missingFields.add(missingField)
            } else {
                fragment.binding.textLeftTv.setTextColor(ContextCompat.getColor(fragment.context!!, R.color.black_74))
                fragment.missingFields.remove(missingField)
            }
            // This is set after any non-null edit, even one that leaves the text as it was.
            fragment.profileActivity!!.options["About Updated"] = "Yes"
        }
    }
}
