package de.tallator.bibflirt.ui.main

import collection.CompactMap

object NewMapSupplier : () -> MutableMap<*, *> {

    /**
     * Returns a new empty map on every call, so callers never share state.
     */
    override fun invoke(): MutableMap<*, *> = CompactMap<Any, Any>()
}
