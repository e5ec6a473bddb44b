/*
 * Forwards a password-reset tap with the current email text, unvalidated and possibly empty.
 */
package de.tallator.bibflirt.ui.login

import android.view.View

class LoginOtherPasswordResetClick(val fragment: LoginOtherFragment) : (View) -> Unit {
    override fun invoke(p1: View) {
        fragment.run {
            callback.onPasswordReset(binding.emailEt.text)
        }
    }
}
