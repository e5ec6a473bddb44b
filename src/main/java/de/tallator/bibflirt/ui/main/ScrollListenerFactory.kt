/*
 * Returns a new NoOpTouchListener each time it is invoked, as a function object.
 */
package de.tallator.bibflirt.ui.main

import app.ui.hyper.NoOpTouchListener

internal object ScrollListenerFactory : () -> NoOpTouchListener {
    override fun invoke(): NoOpTouchListener = NoOpTouchListener()
}
