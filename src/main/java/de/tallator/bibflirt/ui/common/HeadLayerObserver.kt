package de.tallator.bibflirt.ui.common

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.DefaultLifecycleObserver

/**
 * Lifecycle observer whose only task is to drop a pending hideRunnable from the layer's message
 * queue when the owner is destroyed; every other callback is empty.
 */
class HeadLayerObserver(val layer: HeadLayer) : DefaultLifecycleObserver {
    override fun onCreate(owner: LifecycleOwner) {}

    override fun onDestroy(owner: LifecycleOwner) {
        layer.removeCallbacks(layer.hideRunnable)
    }

    override fun onResume(owner: LifecycleOwner) {}

    override fun onPause(owner: LifecycleOwner) {}

    override fun onStart(owner: LifecycleOwner) {}

    override fun onStop(owner: LifecycleOwner) {}
}
