package de.tallator.bibflirt.utils

import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding

/**
 * `val binding by viewBinding(XxxBinding::bind)`: binds the fragment's view on first use and
 * drops the binding when the view is destroyed (see [FragmentViewBindingDelegate]).
 */
fun <T : ViewBinding> Fragment.viewBinding(viewBinder: (View) -> T): FragmentViewBindingDelegate<T> =
    FragmentViewBindingDelegate(this, viewBinder)
