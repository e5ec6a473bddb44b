/*
 * Fetches subscription packages, collects their skus apart from three excluded ones into the
 * activity's list and starts billing setup with an IabHelper kept as the activity's background
 * job.
 */
package app.payments

import androidx.core.content.edit
import app.iab.IabHelper
import de.tallator.bibflirt.network.MyRetrofit
import de.tallator.bibflirt.ui.payments.BoostActivity
import pusher.AppConfig
import scopes.scope

suspend fun BoostInitIabCoroutine(activity: BoostActivity) {
	val timesShown = AppConfig.forUser.getInt("timesShown", 0)
	AppConfig.forUser.edit { putInt("timesShown", timesShown + 1) }
	// The count sent is the value from before the increment, so the first call sends 0.
	val loadBoostSubscriptions = MyRetrofit.apiService.getSubscriptionPackages(timesShown)

	loadBoostSubscriptions.body()?.let {
		loop@ for ((sku) in it) {
			// these subscription skus are not offered here
			when (sku) {
				"de.spotted.subscription.weekly" -> continue@loop
				"de.spotted.subscription.monthly" -> continue@loop
				"de.spotted.subscription.halfyear" -> continue@loop
			}
			activity.skus.add(sku)
		}
		val iabHelper = IabHelper(activity, activity.scope)
		activity.backgroundJob = iabHelper
		iabHelper.startSetup(activity.skus, activity)
	}
}
