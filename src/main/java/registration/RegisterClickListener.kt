/*
 * Turns a view click into a call to the fragment's validateAndRegister.
 */
package registration

import android.view.View

class RegisterClickListener(private val fragment: RegistrationDataFragment) : (View)->Unit {
    override fun invoke(p1: View) = fragment.validateAndRegister()
}
