/*
 * Error callback that logs each received Throwable through Timber.
 */
package de.tallator.bibflirt.ui.main

import timber.log.Timber

object AdsImpressionListenerTrackAd1 : (Throwable) -> Unit {
	override fun invoke(it: Throwable) {
		Timber.e(it)
	}
}
