package app.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding

/**
 * encapsulates and handles inflation and destruction of view binding
 */
abstract class ViewBindingFragment<VB : ViewBinding>(
    // inflates the subclass's own binding
    val bindingInflater: (LayoutInflater, ViewGroup?, Boolean) -> VB
) : Fragment() {
    // binding of the current view, null while no view exists
    var _binding: VB? = null

    /**
     * Final, so every subclass gets its view from bindingInflater; attachToParent is false and the
     * root is returned to the fragment manager.
     */
    final override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // inflate and set binding
        _binding = bindingInflater(inflater, container, false)

        // unwrap non-null binding property
        val binding = _binding!!

        // return binding root view
        return binding.root
    }

    final override fun onDestroyView() {
        super.onDestroyView()
        // Cleared after super so the binding never outlives the view; it stays null until the next
        // onCreateView.
        _binding = null
    }
}
