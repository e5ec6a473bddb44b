/*
 * Registers a completed purchase with the server and acts on the verdict. A valid purchase is
 * reported to analytics with the stored redirect and a fixed currency, and the adapter's data is
 * then reloaded. A purchase rejected as already redeemed is consumed.
 */
package de.tallator.bibflirt.ui.main

import analytics.AppAnalytics
import analytics.EventReporter
import billing.BillingPurchase
import common.AppState
import de.tallator.bibflirt.network.MyRetrofit
import logging.Logger

public suspend fun registerPaymentCoroutine(
    purchase: BillingPurchase?,
    adapter: DejavuAdapter
) {
    Logger.debug("registerPayment")
    // Requires a non-null purchase. Its original JSON and signature go to the server unchanged.
    val registered = MyRetrofit.api.postPaymentTransaction(purchase!!.originalJson, purchase.signature)
    if (registered.valid) {
        val redirect = AppState.getStoredRedirect()
        adapter.analyticsParams.put("redirect", redirect)
        adapter.analyticsBundle.putString("redirect", redirect)
        adapter.analyticsBundle.putString("currency", "EUR")
        EventReporter.report("payment", adapter.analyticsParams, adapter.skuDetails)
        AppAnalytics.logEvent(adapter.activity, "payment", adapter.analyticsBundle)
        // The shared analytics containers are emptied so the next event starts clean.
        adapter.analyticsBundle.clear()
        adapter.analyticsParams.clear()
        adapter.reloadData(false)
    } else {
        // Other rejection reasons are ignored. Consuming is skipped when no billing helper exists.
        if ("redeemed" == registered.reason) {
            adapter.activity.billingHelper?.consumeAsync(purchase)

        }
    }
}
