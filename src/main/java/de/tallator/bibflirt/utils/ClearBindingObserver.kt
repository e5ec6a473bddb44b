/*
 * Clears a FragmentViewBindingDelegate's binding once the observed lifecycle is destroyed; every
 * other lifecycle callback is left empty.
 */
package de.tallator.bibflirt.utils

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

class ClearBindingObserver(
        private val delegate: FragmentViewBindingDelegate<*>
) : DefaultLifecycleObserver {

    override fun onCreate(owner: LifecycleOwner) {}

    override fun onStart(owner: LifecycleOwner) {}

    override fun onResume(owner: LifecycleOwner) {}

    override fun onPause(owner: LifecycleOwner) {}

    override fun onStop(owner: LifecycleOwner) {}

    override fun onDestroy(owner: LifecycleOwner) {
        // Setting this to null means the delegate stops holding the binding after onDestroy.
        delegate.binding = null
    }
}
