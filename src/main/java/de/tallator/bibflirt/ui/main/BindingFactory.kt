/*
 * Wraps the binding's bind call so one shared object turns an inflated View into a
 * FragmentHyperLocalBinding.
 */
package de.tallator.bibflirt.ui.main

import android.view.View
import de.tallator.bibflirt.databinding.FragmentHyperLocalBinding

/**
 * As a Function1, it can be passed wherever a View-to-binding lambda is expected.
 */
internal object BindingFactory : Function1<View, FragmentHyperLocalBinding> {
    override fun invoke(view: View): FragmentHyperLocalBinding {
        return FragmentHyperLocalBinding.bind(view)
    }
}
