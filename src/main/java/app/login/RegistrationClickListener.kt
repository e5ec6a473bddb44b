/*
 * Opens RegistrationActivity on each click through the fragment's startActivity, with no analytics
 * event and no extras.
 */
package app.login

import android.view.View
import de.tallator.bibflirt.ui.login.LoginFragment
import de.tallator.bibflirt.ui.registration.RegistrationActivity

class RegistrationClickListener(private val fragment: LoginFragment) : (View) -> Unit {

    override fun invoke(view: View) {
        fragment.startActivity(android.content.Intent(view.context, RegistrationActivity::class.java))
    }

}
