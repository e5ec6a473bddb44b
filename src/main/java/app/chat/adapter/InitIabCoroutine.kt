package app.chat.adapter

import androidx.lifecycle.lifecycleScope
import app.billing.BillingHelper
import app.core.isActiveFragment
import de.tallator.bibflirt.network.MyRetrofit
import de.tallator.bibflirt.ui.chat.ChatActivity
import de.tallator.bibflirt.ui.chat.ChatFragment
import logging.Logger

internal class InitIabCoroutine(private val fragment: ChatFragment)  {

    suspend fun run() {
        Logger.info("initIab")
        val api = MyRetrofit.api
        val response = api.getPaymentPackages()
        // Checked after the network call, since the fragment may have gone while it was pending.
        if (!isActiveFragment(fragment)) return
        val activity = fragment.activity as ChatActivity
        val list = response.body()
        // With no body, no BillingHelper is created and iabHelper is left unchanged.
        if (list != null) {
            for ((sku, _, _, _, _, _, android) in list) {
                // Only packages whose payload order is 0 are offered as SKUs.
                if (android.order == 0) fragment.skuList.add(sku)
            }
            activity.iabHelper = BillingHelper(activity, fragment.lifecycleScope)
            activity.iabHelper?.startSetup(fragment.skuList, fragment)
        }
    }

}
