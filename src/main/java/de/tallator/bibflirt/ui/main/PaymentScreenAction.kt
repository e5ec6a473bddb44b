/*
 * Decides, when invoked, whether to open the payment screen directly or to start an in-app
 * purchase flow. The purchase path counts how often the payment screen has been opened, writes
 * that count into the adapter's tracking and event containers, and reports it to analytics before
 * launching.
 */
package de.tallator.bibflirt.ui.main

import analytics.AppAnalytics
import analytics.EventReporter
import android.content.SharedPreferences
import logging.Logger
import storage.AppPreferences

class PaymentScreenAction(
    private val preferences: SharedPreferences,
    private val adapter: DejavuAdapter
) : () -> Unit {

    override fun invoke() {
        // The stored "area" time must be older than wait_stream_add minutes, converted to
        // milliseconds. For example, 30 gives 1,800,000 ms. A missing value reads as 0, which
        // takes this branch.
        if (preferences.getLong("area", 0) < System.currentTimeMillis() - adapter.config.wait_stream_add * 60 * 1000) {
            adapter.openPayment(adapter.paymentLauncher, 0)
        } else {
            val prefs = AppPreferences.sharedPreferences()
            // The counter is persisted at once, so each purchase attempt raises it by one.
            val opened = prefs.getInt("payment_screen_opens", 0) + 1
            adapter.trackingParams.put("times", opened.toString())
            adapter.trackingBundle.putInt("times", opened)
            adapter.eventParams.put("times", opened.toString())
            adapter.eventBundle.putInt("times", opened)
            prefs.edit().putInt("payment_screen_opens", opened).apply()
            AppAnalytics.logEvent(adapter.activity, "payment_screen_opened", adapter.trackingBundle)
            EventReporter.report("payment_screen_opened", adapter.trackingParams, adapter.inventory)
            // Only the tracking containers are cleared after reporting. The event containers keep
            // "times".
            adapter.trackingBundle.clear()
            adapter.trackingParams.clear()
            Logger.debug("iabHelper.launchPurchaseFlow %s", adapter.activity.localClassName)
            try {
                // Only an IllegalStateException from starting the flow is caught, and it is just
                // logged.
                adapter.activity.iabHelper!!.launchPurchaseFlow(adapter.activity, adapter.inventory!!, 57530, adapter.user.id.toString(), adapter)
            } catch (e: IllegalStateException) {
                Logger.error(e, null)
            }
        }
    }
}
