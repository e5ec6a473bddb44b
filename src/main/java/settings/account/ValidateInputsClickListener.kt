/*
 * Validates newEmail, newPassword and newCity on click, sets or clears each field's error, and
 * launches saveProfileCoroutine on IoDispatcher only when all three checks pass. All three checks
 * run on every click, so every field shows its current state at once. A valid email or newCity is
 * written into the profile even when another check fails.
 */
package settings.account

import android.view.View
import app.util.Validators
import app.util.lifecycleOf
import de.tallator.bibflirt.R
import kotlinx.coroutines.launch
import tracking.async.IoDispatcher

class ValidateInputsClickListener(private val fragment: AccountSettingsFragment) : (View) -> Unit {
  override fun invoke(view: View) {
    with(fragment) {
      val newEmail: String = binding.d.editableText.toString()
      val validatedEmail: Boolean = Validators.isValidEmail(newEmail)
      if (validatedEmail) {
        profile.email = newEmail
        binding.d.error = null
      } else {
        binding.d.error = context!!.resources.getString(R.string.misc_inputerror_email)
      }

      val newPassword: String = binding.i.text.toString()
      val validatedPw: Boolean
      // eight spaces are accepted without validation
      if (binding.i.text.toString() != "        ") {
        // An empty field keeps the password, so it passes and shows no error.
        validatedPw = Validators.isValidPassword(newPassword) || newPassword.isEmpty()
        // An empty field already passes, so this branch sets an error only for a non-empty
        // password that fails validation.
        if (!validatedPw && newPassword.isNotEmpty()) {
          binding.i.error = context!!.resources.getString(R.string.misc_inputerror_password)
        } else {
          binding.i.error = null
        }
      } else {
        // This eight-space value later becomes a null password in saveProfileCoroutine, because it
        // is blank.
        validatedPw = true
      }

      val newCity: String = binding.h.text.toString()
      val validatedCity: Boolean = Validators.isValidName(newCity)
      if (validatedCity) {
        profile.firstname = newCity
        binding.h.error = null
      } else {
        // A trimmed length below 2 picks the too-short message, so " a " trims to length 1; longer
        // invalid input gets the invalid-signs message.
        binding.h.error = if (newCity.trim().length < 2) {
          context!!.resources.getString(R.string.misc_inputerror_username_tooshort)
        } else {
          context!!.resources.getString(R.string.misc_inputerror_username_invalidsigns)
        }
      }

      // Saving starts only when all three flags are true; any failure leaves the error messages on
      // screen and sends nothing.
      if (validatedEmail
          && validatedPw
          && validatedCity) {
        lifecycleOf(fragment).launch(IoDispatcher) {
          fragment.saveProfileCoroutine()
        }
      }
    }
  }
}
