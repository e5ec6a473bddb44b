package de.tallator.bibflirt.ui.main

import z.a.a

/**
 * Chat id request errors are only logged; the user sees nothing.
 */
val ChatIdErrorHandler: (Throwable) -> Unit = { e: Throwable ->
    a.d.d(e)
}
