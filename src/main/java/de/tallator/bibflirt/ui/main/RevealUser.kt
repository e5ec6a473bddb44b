/*
 * Asks the server to reveal a dejavu user and reacts to the result. On success it consumes the
 * adapter's pending purchase or, if there is none, stores the current time under "area" in the
 * user's preferences. On failure or on any exception it shows a toast and runs
 * DejavuItemTransaction with mode 2 on the adapter's Realm. A 403 whose error body reports
 * limitReached also refreshes BoostStatus and opens the reveal paywall.
 */
package de.tallator.bibflirt.ui.main

import de.tallator.bibflirt.R
import de.tallator.bibflirt.models.hyperlocal.ModelHyperDejavu
import de.tallator.bibflirt.models.hyperlocal.ModelHyperItemBase
import de.tallator.bibflirt.network.MyRetrofit
import logging.AppLog
import pusher.AppConfig
import app.core.ToastFactory
import transactions.DejavuItemTransaction
import app.core.AppContextHolder
import counters.BoostStatus
import androidx.lifecycle.lifecycleScope
import app.async.ExceptionHandlers
import kotlinx.coroutines.launch
import de.tallator.bibflirt.counters.models.CountersErrorBody

suspend fun revealUser(
    dejavu: ModelHyperDejavu,
    revealType: Int,
    adapter: DejavuAdapter,
    modelHyperItemBase: ModelHyperItemBase
) {
    try {
        val response = MyRetrofit.api.addDejavu(dejavu.user_id)
        if (response.code() == 403) {
            // Out of reveals: the paywall opens, and the reveal is undone below.
            val errorBody = response.errorBody()?.string()
            val error = errorBody?.let { app.core.AppUtils.getGson().fromJson(it, CountersErrorBody::class.java) }
            if (error?.limitReached == true) {
                BoostStatus.refresh()
                adapter.openAreaRevealPaywall(dejavu.profile_picture, dejavu.gender)
            }
        }
        // Retrofit gives no body for an error response such as the 403. That case becomes a failed
        // ModelSuccess carrying the HTTP message, so it goes into the failure branch.
        val addDejavuResult = response.body() ?: de.tallator.bibflirt.models.ModelSuccess(false, response.message())
        val success = addDejavuResult.success
        if (success) {
            if (adapter.purchase != null) {
                AppLog.i("iabHelper.consumeAsync")
                // The purchase is captured before launching, so the coroutine consumes this
                // purchase even if adapter.purchase changes later. Errors in the launched job go
                // to the ignoring handler.
                val purchase = adapter.purchase!!
                adapter.activity.lifecycleScope.launch(ExceptionHandlers.ignoringHandler) {
                    adapter.activity.billingHelper?.consumeAsync(purchase)
                }
            } else {
                AppConfig.getForUser().edit().putLong("area", System.currentTimeMillis()).apply()
            }
        } else {
            AppLog.e(addDejavuResult.reason)
            if (addDejavuResult.reason.isNotEmpty()) ToastFactory.makeToast(0, addDejavuResult.reason).show()
            adapter.realm2.executeTransaction(DejavuItemTransaction(adapter, modelHyperItemBase, dejavu, 2))
        }
    } catch (e: Exception) {
        AppLog.e(null, e)
        val errorMsg =
            AppContextHolder.internalCtx.resources.getText(R.string.misc_error_connectivity_none)
        ToastFactory.makeToast(1, errorMsg).show()
        adapter.realm2.executeTransaction(DejavuItemTransaction(adapter, modelHyperItemBase, dejavu, 2))

    }
}
