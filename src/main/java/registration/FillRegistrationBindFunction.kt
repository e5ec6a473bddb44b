/*
 * Holds the generated bind method as a function value for FillRegistrationFragment's viewBind
 * delegate.
 */
package registration

import android.view.View
import de.tallator.bibflirt.databinding.FragmentFillregistrationBinding

internal object FillRegistrationBindFunction {
    val BIND_FUNCTION: (view: View) -> FragmentFillregistrationBinding = FragmentFillregistrationBinding::bind
}
