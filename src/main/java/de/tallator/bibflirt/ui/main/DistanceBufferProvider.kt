/*
 * Creates a new one-element FloatArray on each call, used as a lazy initializer.
 */
package de.tallator.bibflirt.ui.main

object DistanceBufferProvider : () -> FloatArray {
    override fun invoke() = FloatArray(1)
}
