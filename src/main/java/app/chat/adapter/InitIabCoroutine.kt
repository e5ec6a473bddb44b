package app.chat.adapter

import app.util.isFragmentActive
import app.util.lifecycleOf
import de.tallator.bibflirt.network.MyRetrofit
import de.tallator.bibflirt.ui.chat.ChatActivity
import de.tallator.bibflirt.ui.chat.ChatFragment
import app.iab.IabHelper
import logging.Logger

internal class InitIabCoroutine(private val fragment: ChatFragment)  {

    suspend fun run() {
        Logger.info("initIab")
        val api = MyRetrofit.apiService()
        val response = api.getPaymentPackages()
        // Checked after the network call, since the fragment may have gone while it was pending.
        if (!isFragmentActive(fragment)) return
        val activity = fragment.activity as ChatActivity
        val list = response.body
        // With no body, no IabHelper is created and backgroundJob is left unchanged.
        if (list != null) {
            for ((sku, _, _, _, _, android) in list) {
                // Only packages whose android.order is 0 are offered as SKUs.
                if (android.order == 0) fragment.skuList.value.add(sku)
            }
            activity.backgroundJob = IabHelper(activity, lifecycleOf(fragment))
            activity.backgroundJob?.startSetup(fragment.skuList.value,fragment)
        }
    }

}
