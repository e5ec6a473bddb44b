package de.tallator.bibflirt.ui.main

import collection.CompactMap

object NewStoreMapSupplier : () -> MutableMap<*, *> {

    /**
     * Returns a new empty map on every call.
     */
    override fun invoke(): MutableMap<*, *> = CompactMap<Any, Any>()
}
