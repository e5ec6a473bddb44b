/*
 * Fetches the package list, collects every SKU except the three subscription ones into the
 * activity's purchase list, and starts a BillingHelper on that list, kept in the activity's
 * disposable.
 */
package app.payment

import androidx.core.content.edit
import androidx.lifecycle.lifecycleScope
import app.billing.BillingHelper
import api.getUserPrefs
import de.tallator.bibflirt.network.MyRetrofit
import de.tallator.bibflirt.ui.payments.BoostActivity

suspend fun initIab(boostActivity: BoostActivity) {
    val userPrefs = getUserPrefs()
    val timesShown = userPrefs.getInt("timesShown", 0)
    userPrefs.edit {
        putInt("timesShown", timesShown + 1)
    }
    // The request gets the count from before this run: on the first run it sends 0 while 1 is
    // stored. If the body is null, no billing setup starts.
    MyRetrofit.api.getSubscriptions(timesShown, 1).body()?.let { packages ->
        for ((sku) in packages.filterNotNull()) {
            if (sku != "de.spotted.subscription.weekly" && sku != "de.spotted.subscription.monthly" && sku != "de.spotted.subscription.halfyear") {
                boostActivity.purchaseList.add(sku)
            }
        }
        boostActivity.disposable = BillingHelper(boostActivity, boostActivity.lifecycleScope).apply {
            startSetup(boostActivity.purchaseList, boostActivity)
        }
    }
}
