/*
 * Shows a terms page by loading into a web view the url of a TermsViewModel built from the
 * fragment's navigation arguments, which TermsArgumentsProvider reads lazily.
 */
package de.tallator.bibflirt.ui.login.phone

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.navigation.NavArgsLazy
import app.base.BaseFragment
import app.listeners2.TermsViewModel
import de.tallator.bibflirt.R
import de.tallator.bibflirt.databinding.FragmentTermsBinding
import de.tallator.bibflirt.utils.viewBinding

class TermsFragment() : BaseFragment(R.layout.fragment_terms) {

    private val binding by viewBinding(FragmentTermsBinding::bind)
    private val viewModel by NavArgsLazy(TermsViewModel::class, TermsArgumentsProvider(this))

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.secondaryWebView.loadUrl(viewModel.url)
    }

    // Supplies the fragment's arguments to the navigation arguments
    class TermsArgumentsProvider(private val fragment: Fragment) : () -> Bundle {

        /**
         * This throws rather than returning an empty bundle, so missing arguments fail on the
         * first access to viewModel.
         */
        override fun invoke() = fragment.arguments ?: error("Fragment $fragment has null arguments")
    }
}
