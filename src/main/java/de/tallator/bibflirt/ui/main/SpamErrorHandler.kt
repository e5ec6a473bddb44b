package de.tallator.bibflirt.ui.main

import z.a.a

/**
 * Errors are only logged; nothing is shown to the user.
 */
val SpamErrorHandler: (Throwable) -> Unit = { e: Throwable ->
    a.d.d(e)
}
