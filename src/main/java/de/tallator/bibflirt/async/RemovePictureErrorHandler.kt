package de.tallator.bibflirt.async

import timber.log.Timber

/**
 * Error callback used where a picture removal fails; it only logs the throwable.
 */
internal class RemovePictureErrorHandler : (Throwable) -> Unit {
    companion object {
        /**
         * One shared instance, since the handler keeps no state.
         */
        val instance = RemovePictureErrorHandler()
    }

    override fun invoke(throwable: Throwable) {
        Timber.e(throwable)
    }
}
