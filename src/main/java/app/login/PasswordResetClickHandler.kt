/*
 * Asks the host activity for a password reset, passing the email field's current text without
 * validating it.
 */
package app.login

import android.view.View

internal class PasswordResetClickHandler(private val fragment: LoginOtherFragment) : (View) -> Unit {
	override fun invoke(view: View) {
		fragment.callback.onPasswordResetRequested(fragment.binding.emailEt.text)
	}
}
