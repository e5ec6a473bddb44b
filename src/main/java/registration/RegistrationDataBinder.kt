/*
 * Supplies the factory that binds the fragment's root view to its generated
 * FragmentRegistrationDataBinding, for use by the view-binding delegate.
 */
package registration

import android.view.View
import de.tallator.bibflirt.databinding.FragmentRegistrationDataBinding

object RegistrationDataBinder : (View)->FragmentRegistrationDataBinding  {
    override fun invoke(v: View): FragmentRegistrationDataBinding {
        return FragmentRegistrationDataBinding.bind(v)
    }
}
