/*
 * Returns the default ViewModel creation extras of the fragment's activity on each call, so the
 * fragment must be attached whenever it is invoked.
 */
package de.tallator.bibflirt.ui.profile.my

import androidx.fragment.app.Fragment
import androidx.lifecycle.viewmodel.CreationExtras

internal class ActivityCreationExtrasProvider(
    private val fragment: Fragment
) : (() -> CreationExtras){
    override fun invoke(): CreationExtras {
        return fragment.requireActivity().defaultViewModelCreationExtras
    }
}
