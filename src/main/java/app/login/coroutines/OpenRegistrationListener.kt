/*
 * Click handler for the register button that starts RegistrationActivity through the fragment. The
 * intent is built from the clicked view's context and carries no extras; no analytics event is
 * logged.
 */
package app.login.coroutines

import android.content.Intent
import android.view.View
import de.tallator.bibflirt.ui.login.LoginFragment
import de.tallator.bibflirt.ui.registration.RegistrationActivity

/**
 * Klasse für OnClickListener vom Register Button, also Start RegistrationActivity
 *
 */

class OpenRegistrationListener(val fragment: LoginFragment): (View) -> Unit {
    override fun invoke(it: View) {
        fragment.startActivity(
            Intent(
                it.context,
                RegistrationActivity::class.java
            )
        )
    }
}
