/*
 * Logs each Throwable it receives through Timber at error level.
 */
package de.tallator.bibflirt.ui.main

import timber.log.Timber

val ChatIdErrorHandler: (Throwable) -> Unit = { e: Throwable ->
    Timber.e(e)
}
