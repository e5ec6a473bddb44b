/*
 * Logs any throwable passed to it through Timber at error level.
 */
package de.tallator.bibflirt.ui.places

import timber.log.Timber

object PlacePickerTaskErrorLogger: (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        Timber.e(error)
    }
}
