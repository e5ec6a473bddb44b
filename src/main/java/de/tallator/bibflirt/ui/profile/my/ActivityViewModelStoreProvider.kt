/*
 * Returns the activity's ViewModelStore, so ViewModels kept in it live as long as the activity
 * rather than the fragment.
 */
package de.tallator.bibflirt.ui.profile.my

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

internal class ActivityViewModelStoreProvider(
    private val fragment: Fragment
) : (() -> ViewModelStore){
    override fun invoke(): ViewModelStore {
        return fragment.requireActivity().viewModelStore
    }
}
