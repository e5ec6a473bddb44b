/*
 * Function object that binds an already inflated terms view to FragmentTermsBinding, for use
 * wherever a (View) -> binding function is expected.
 */
package de.tallator.bibflirt.ui.login.phone

import android.view.View
import de.tallator.bibflirt.databinding.FragmentTermsBinding

/**
 * Binds the [de.tallator.bibflirt.R.layout.fragment_terms] layout.
 */
object TermsBindingFactory : (View) -> FragmentTermsBinding {
    override fun invoke(view: View): FragmentTermsBinding {
        return FragmentTermsBinding.bind(view)
    }
}
