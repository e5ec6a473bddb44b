/*
 * Posts a purchase to the payment transaction endpoint and acts on the server's verdict. A valid
 * transaction is logged with the pending redirect and the currency to both analytics trackers, and
 * it reveals a user while a boost is active. A purchase the server reports as already redeemed is
 * consumed in the background.
 */
package app.main.background

import androidx.lifecycle.lifecycleScope
import app.analytics2.Analytics
import app.analytics2.BranchTracker
import app.async.ExceptionHandlers
import app.core.RedirectTracker
import counters.BoostStatus
import de.tallator.bibflirt.network.MyRetrofit
import de.tallator.bibflirt.ui.main.DejavuAdapter
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Registers [purchase] with the server; a purchase the server reports as already redeemed is consumed.
 */
suspend fun DejavuAdapter.registerPayment(purchase: u3.m_2?) {
    Timber.d("registerPayment")
    // A null purchase throws here before any request is sent, and its a and b fields are passed on
    // as they are.
    val rt = MyRetrofit.getApi().postPaymentTransaction(purchase!!.a, purchase.b)
    
    if (rt.valid) {
        val redirectLocation: String = RedirectTracker.pendingRedirect()
        analyticsParams.put("redirect", redirectLocation)
        getAnalyticsBundle().putString("redirect", redirectLocation)
        getAnalyticsBundle().putString("currency", "EUR")
        BranchTracker.logEvent("payment", analyticsParams, skuDetails)
        Analytics.logEvent(activity, "payment", getAnalyticsBundle())
        // Both analytics containers are cleared after logging, so these values are not carried
        // into the next event.
        getAnalyticsBundle().clear()
        analyticsParams.clear()
        if (BoostStatus.isActive()) {
            revealUser(null)
        }
    } else if ("redeemed" == rt.reason) {
        // The consume runs in a separate coroutine, so this function returns without waiting for
        // it, and its failures go to ExceptionHandlers.ignoringHandler instead of to the caller.
        activity.lifecycleScope.launch(ExceptionHandlers.ignoringHandler){
            consumeAsync(purchase)
        }
    }
}
