/*
 * Error callback that logs each received Throwable via Timber.e.
 */
package de.tallator.bibflirt.ui.main

import timber.log.Timber

val SpamErrorHandler: (Throwable) -> Unit = { e: Throwable ->
    Timber.e(e)
}
