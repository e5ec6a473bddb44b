/*
 * Handles the login button. It sends an analytics event and checks the typed email, showing or
 * clearing the field's error text and icon. A valid email is saved to shared preferences, and only
 * then are the email and password passed to the host activity through the fragment's callback.
 */
package app.login

import android.view.View
import androidx.core.content.edit
import app.analytics.AnalyticsDispatcher
import app.util.Validators
import de.tallator.bibflirt.R
import pusher.AppConfig

internal class EmailLoginClickHandler(private val fragment: LoginOtherFragment) : (View) -> Unit {
	override fun invoke(view: View) {
		AnalyticsDispatcher.dispatch(fragment.activity, "others_email", null)
		
		val emailToCheck: String = fragment.binding.emailEt.text.toString()
		
		var validated = true
		if(Validators.isValidEmail(emailToCheck)) {
			fragment.binding.emailTil.setErrorEnabled(false)
			fragment.binding.emailEt.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
			
			// The email is saved before the login call, so it stays stored whatever that call's
			// outcome is.
			AppConfig.sharedPreferences().edit {
				putString("email", emailToCheck)
			}
		} else {
			fragment.binding.emailTil.setErrorEnabled(true)
			fragment.binding.emailTil.error = fragment.context!!.resources.getString(R.string.misc_inputerror_email)
			fragment.binding.emailEt.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_error_outline_red_24dp, 0)
			validated = false
		}
		
		if (validated) fragment.callback.onLogin(fragment.binding.emailEt.text, fragment.binding.passwordEt.text)
	}

}
