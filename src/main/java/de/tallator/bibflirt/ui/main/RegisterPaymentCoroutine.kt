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
    // A null purchase throws here before any request is sent.
    val registered = MyRetrofit.api().registerPaymentTransaction(purchase!!.originalJson, purchase.signature)
    if (registered.valid) {
        val redirect = AppState.getStoredRedirect()
        adapter.eventParams.put("redirect", redirect)
        adapter.eventBundle.putString("redirect", redirect)
        adapter.eventBundle.putString("currency", "EUR")
        EventReporter.report("payment", adapter.eventParams, adapter.inventory)
        AppAnalytics.logEvent(adapter.activity, "payment", adapter.eventBundle)
        // Cleared after reporting so stale values are not sent with the next event.
        adapter.eventBundle.clear()
        adapter.eventParams.clear()
        adapter.openPayment(adapter.paymentLauncher, 1)
    } else {
        // Invalid registrations other than "redeemed" are ignored without any feedback.
        if ("redeemed" == registered.reason) {
            adapter.handleRedeemed(purchase)
        }
    }
}
