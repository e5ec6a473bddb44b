/*
 * Returns the activity's default ViewModel factory on each call; requireActivity throws if the
 * fragment has no activity at that moment.
 */
package de.tallator.bibflirt.ui.profile.my

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

internal class ActivityViewModelFactoryProvider(
    private val fragment: Fragment
) : (() -> ViewModelProvider.Factory){
    override fun invoke(): ViewModelProvider.Factory {
        return fragment.requireActivity().defaultViewModelProviderFactory
    }
}
