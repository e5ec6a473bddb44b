/*
 * Returns a new, empty ArrayMap on every call, typed as a star-projected mutable map.
 */
package de.tallator.bibflirt.ui.main

import androidx.collection.ArrayMap

object NewMapSupplier : () -> MutableMap<*, *> {

    override fun invoke(): MutableMap<*, *> = ArrayMap<Any, Any>()
}
