/*
 * Validates the entered email when login is tapped. A match clears the error state, stores the
 * email in userPrefs and passes the email and password fields to the callback; a mismatch shows
 * the error and stops.
 */
package de.tallator.bibflirt.ui.login

import android.view.View
import androidx.core.content.edit
import app.analytics2.Analytics
import app.core.InputValidators
import api.userPrefs
import de.tallator.bibflirt.R

class LoginOtherEmailClick(val fragment: LoginOtherFragment) : (View) -> Unit {
    override fun invoke(p1: View) {
        // Logged before validation, so every tap counts, valid or not.
        Analytics.logEvent(fragment.activity, "others_email", null)
        fragment.run {
            val email = binding.emailEt.text.toString()
            val check = InputValidators.emailPattern.matches(email)
            if (check) {
                binding.emailTil.isErrorEnabled = false
                binding.emailEt.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
                userPrefs.edit {
                    putString("email", email)
                }
            } else {
                binding.emailTil.isErrorEnabled = true
                binding.emailTil.error = context!!.resources.getString(R.string.misc_inputerror_email)
                binding.emailEt.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_error_outline_red_24dp, 0)
            }
            if (!check) return
            // The password is passed unchecked, as the raw Editable.
            callback.onLogin(binding.emailEt.text, binding.passwordEt.text)
        }
    }
}
