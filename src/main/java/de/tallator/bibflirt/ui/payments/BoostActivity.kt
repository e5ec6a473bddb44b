/*
 * Runs the Boost screen. Subscribers get a BoostedOverviewDialog and a titled toolbar, while
 * others get a BoostFragment in the container with the toolbar hidden. Both fragments survive
 * recreation: they are put into the saved state under their class names and read back in onCreate.
 * onCreate also starts the billing setup, and as the inventory listener, onQueryFinished registers
 * each owned purchase. Back closes the history fragment first if it is showing, and only otherwise
 * finishes the task.
 */
package de.tallator.bibflirt.ui.payments

import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentTransaction
import androidx.fragment.app.commit
import androidx.lifecycle.lifecycleScope
import api.Subscription
import app.base.BaseActivity
import app.billing.BillingHelper
import app.billing.IabResult
import app.billing.Inventory
import app.billing.PurchaseResult
import app.core.DebouncedClickListener2
import app.core.isActiveFragment
import app.core.finishTask
import app.async.ExceptionHandlers
import app.payment.IabHistoryFragment
import app.payment.initIab
import app.payment.OpenHistoryOnClick
import app.payment.RegisterSubscriptionJob
import app.core.PriceFormatter
import logging.AppLog
import boost.overview.BoostedOverviewDialog
import de.tallator.bibflirt.R
import de.tallator.bibflirt.databinding.ActivityBoostBinding
import kotlinx.coroutines.launch

/**
 * Shows the Boost Activity.
 */
class BoostActivity : BaseActivity(), BillingHelper.InventoryListener {

    val binding by lazy(LazyThreadSafetyMode.NONE) { ActivityBoostBinding.inflate(layoutInflater) }

    var historyFragment: IabHistoryFragment? = null
    private var boostFragment: BoostFragment? = null

    val purchaseList = ArrayList<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)

        binding.boostHistory.setOnClickListener(DebouncedClickListener2(OpenHistoryOnClick(this)))
        // The history button is hidden for subscribers and when the crowns split-group flag is
        // off.
        if (Subscription.isSubscribed() || !config.split_group.crowns) binding.boostHistory.visibility =
            View.GONE
        if (!Subscription.isSubscribed()) {
            binding.toolbar.visibility = View.GONE
        } else {
            binding.titleTv.text = PriceFormatter.instance.getAppString(R.string.activity_boost_action)
        }

        binding.toolbar.setNavigationOnClickListener { finishTask(this) }

        if (savedInstanceState != null) {
            historyFragment = supportFragmentManager.getFragment(
                savedInstanceState,
                IabHistoryFragment::class.java.name
            ) as IabHistoryFragment?
            boostFragment = supportFragmentManager.getFragment(
                savedInstanceState,
                BoostFragment::class.java.name
            ) as BoostFragment?
        }
        // A new history fragment is created when none was restored, so historyFragment is non-null
        // from here on, and onSaveInstanceState's `!!` relies on that.
        if (historyFragment == null) historyFragment = IabHistoryFragment()
        if (Subscription.isSubscribed()) {
            // A dialog restored on recreation is reused, so only one is shown; it gets the profile
            // again, which its view needs.
            val dialog = supportFragmentManager.findFragmentByTag("BoostedOverview") as BoostedOverviewDialog?
                ?: BoostedOverviewDialog()
            dialog.profile = profile
            if (!dialog.isAdded) dialog.show(supportFragmentManager, "BoostedOverview")
        } else {
            // boostFragment is null only when none was restored, so the fragment is added once
            // rather than stacked again on each recreation.
            if (boostFragment == null) {
                boostFragment = BoostFragment()
                supportFragmentManager.commit {
                    add(R.id.fragmentContainer, boostFragment!!)
                }
            }
        }

        // The coroutine runs in lifecycleScope, so the billing setup is cancelled when the
        // activity is destroyed.
        lifecycleScope.launch(ExceptionHandlers.ignoringHandler) { initIab(this@BoostActivity) }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        val history = historyFragment!!
        if (history.isAdded) {
            supportFragmentManager.putFragment(outState, history.javaClass.name, history)
        }
        val boost = boostFragment
        if (boost != null && boost.isAdded) {
            supportFragmentManager.putFragment(outState, boost.javaClass.name, boost)
        }
        super.onSaveInstanceState(outState)
    }

    override fun onBackPressed() {
        // While the history fragment is showing, back removes it with a close transition and shows
        // the history button again instead of leaving the screen.
        if (historyFragment.isActiveFragment) {
            // commit(true) commits while allowing state loss, so it does not throw if the state
            // has already been saved.
            supportFragmentManager.commit(true) {
                setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
                remove(historyFragment!!)
            }
            binding.boostHistory.visibility = View.VISIBLE
        } else {
            finishTask(this)
        }
    }

    override fun onQueryFinished(result: IabResult, inv: Inventory?) {
        if (isFinishing) return
        if (inv != null && !result.failure) {
            // Each purchase's first SKU is used to look up its details and get the product type,
            // and each purchase is then registered in its own coroutine. The loop iterates a list
            // copy, not the map's live values view.
            val it = inv.purchaseMap.values.toList().iterator()
            while (it.hasNext()) {
                val purchase = it.next()
                val skuName: String = purchase.skus.first()
                val skuDetails = inv.getSkuDetails(skuName)!!
                val skuType = skuDetails.type
                val purchaseResult = PurchaseResult(skuType, purchase)
                lifecycleScope.launch(ExceptionHandlers.ignoringHandler) {
                    RegisterSubscriptionJob(purchaseResult)(this)
                }
            }
        } else {
            // A failed query or a missing inventory is only logged.
            AppLog.d(result.toString())
        }
    }
}
