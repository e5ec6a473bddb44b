package de.tallator.bibflirt.ui.main

import de.tallator.bibflirt.R
import de.tallator.bibflirt.models.hyperlocal.ModelHyperDejavu
import de.tallator.bibflirt.models.hyperlocal.ModelHyperItemBase
import de.tallator.bibflirt.network.MyRetrofit
import logging.Logger2
import pusher.AppConfig
import toast.ToastFactory
import transactions.DejavuItemTransaction
import app.util.AppContext

/**
 * Asks the server to record the reveal for this user. A rejected reply and any exception both end
 * by passing the item to a DejavuItemTransaction with 2.
 */
suspend fun revealUser(
    dejavu: ModelHyperDejavu,
    revealType: Int,
    adapter: DejavuAdapter,
    modelHyperItemBase: ModelHyperItemBase
) {
    try {
        val addDejavuResult = MyRetrofit.apiService.addDejavu(dejavu.user_id, revealType)
        val success = addDejavuResult.success
        // With a pending purchase result, the purchase flow continues. Otherwise the current time
        // is stored under "area".
        if (success) {
            if (adapter.purchaseResult != null) {
                Logger2.instance.info("iabHelper.consumeAsync")
                DejavuAdapter.launchPurchaseFlow(adapter, adapter.purchaseResult!!)
            } else {
                AppConfig.getForUser().edit().putLong("area", System.currentTimeMillis()).apply()
            }
        } else {
            Logger2.instance.error(addDejavuResult.msg)
            ToastFactory.make(addDejavuResult.msg, 0).show()
            adapter.realm.P(DejavuItemTransaction(adapter, modelHyperItemBase, dejavu, 2))
        }
    } catch (e: Exception) {
        // Every exception, network failure included, shows the connectivity message and is handled
        // like a rejected reply.
        Logger2.instance.exception(e, null)
        val errorMsg =
            AppContext.getAppContext().resources.getText(R.string.misc_error_connectivity_none)
        ToastFactory.make(errorMsg, 1).show()
        adapter.realm.P(DejavuItemTransaction(adapter, modelHyperItemBase, dejavu, 2))
    }
}
