/*
 * Binds an inflated view to its FragmentHyperLocalBinding, exposed as a reusable function object
 * that maps a View to the binding.
 */
package de.tallator.bibflirt.ui.main

import android.view.View
import de.tallator.bibflirt.databinding.FragmentHyperLocalBinding

internal object ViewBindingFunction : (View) -> FragmentHyperLocalBinding {
    override fun invoke(view: View) = FragmentHyperLocalBinding.bind(view)
}
