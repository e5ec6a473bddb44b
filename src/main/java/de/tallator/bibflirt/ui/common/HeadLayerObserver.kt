package de.tallator.bibflirt.ui.common

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.e_2

class HeadLayerObserver(val layer: HeadLayer) : e_2 {
    override fun d(owner: LifecycleOwner?) {}

    /**
     * Drops any pending hideRunnable so it does not run on the layer after this callback.
     */
    override fun g(owner: LifecycleOwner?) {
        layer.removeCallbacks(layer.hideRunnable)
    }

    override fun a(owner: LifecycleOwner?) {}

    override fun b(owner: LifecycleOwner?) {}

    override fun onStart() {}

    override fun onStop() {}
}
