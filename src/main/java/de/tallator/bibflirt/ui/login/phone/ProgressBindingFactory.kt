/*
 * Function object that binds an already inflated progress view to FragmentProgressBinding, for use
 * wherever a (View) -> binding function is expected.
 */
package de.tallator.bibflirt.ui.login.phone

import android.view.View
import de.tallator.bibflirt.databinding.FragmentProgressBinding

/**
 * Binds the [de.tallator.bibflirt.R.layout.fragment_progress] layout.
 */
object ProgressBindingFactory : (View) -> FragmentProgressBinding {
    override fun invoke(view: View): FragmentProgressBinding {
        return FragmentProgressBinding.bind(view)
    }
}
