/*
 * Shows a single subscription offer inside a card-style dialog and drives it from the server
 * package through Play Billing to purchase registration. onViewCreated reads the arguments and
 * launches initPayment (reactivate) or InitFreeSubsContinuation. initPayment picks the package,
 * stores a BillingHelper on the host activity and starts setup with this fragment as listener.
 * onQueryFinished and onPurchaseFinished fill in SKU details and launch
 * RegisterSubscriptionCoroutine for each relevant purchase, and handleRegisterTransaction applies
 * the result. profile and config are lateinit and must be assigned before onCreateView, and the
 * Chrome Custom Tabs service is bound between onStart and onStop.
 */
package de.tallator.bibflirt.ui.offer

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsServiceConnection
import androidx.browser.customtabs.CustomTabsSession
import androidx.core.text.parseAsHtml
import androidx.lifecycle.lifecycleScope
import com.android.billingclient.api.Purchase
import com.evernote.android.state.State
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import de.tallator.bibflirt.R
import app.analytics2.Analytics
import app.billing.BillingHelper
import app.billing.IabResult
import app.billing.Inventory
import app.billing.PurchaseResult
import app.core.PriceFormatter
import app.offer.InitFreeSubsContinuation
import app.offer.OfferFragmentBase
import app.offer.OnCloseClick
import app.offer.OnPurchaseClick
import app.offer.OnWallInfoToggleClick
import app.offer.RegisterSubscriptionCoroutine
import de.tallator.bibflirt.databinding.FragmentCardDialogBinding
import de.tallator.bibflirt.databinding.FragmentOfferBinding
import app.event.SubscriptionEvent
import de.tallator.bibflirt.models.ModelConfig
import de.tallator.bibflirt.models.ModelProfile
import de.tallator.bibflirt.models.payment.ModelPaymentPackage
import de.tallator.bibflirt.models.payment.ModelPaymentRegisterTransaction
import de.tallator.bibflirt.network.MyRetrofit
import api.Subscription
import app.base.BaseActivity
import app.util.AppContext
import logging.AppLog
import app.core.DebouncedClickListener
import de.tallator.bibflirt.utils.FatalException
import app.core.ToastFactory
import app.core.getViewLifecycleScope
import app.core.isActiveFragment
import org.greenrobot.eventbus.EventBus
import kotlinx.coroutines.launch
import kotlinx.coroutines.CancellationException
import java.util.ConcurrentModificationException

@Suppress("TooManyFunctions")
class OfferFragment : OfferFragmentBase(), BillingHelper.InventoryListener, BillingHelper.PurchaseListener {

    /**
     * Set from the "redirect" argument in onViewCreated; it selects the reactivate endpoint in
     * initPayment instead of the free-subscription one.
     */
    internal var isReactivate: Boolean = false
    /**
     * Assigned by initPayment to the package whose payload order is 1; onQueryFinished later adds
     * availability and sku_details, and the many !! uses assume it is set by then.
     */
    internal var paymentPackage: ModelPaymentPackage? = null

    /**
     * Set only by handleRegisterTransaction and reported in the analytics event sent from
     * onDestroyView.
     */
    internal var hasBought: Boolean = false
    /**
     * Recomputed from the package discount each time deleteProfileBtn renders SKU details.
     */
    internal var isOfferFree = false

    /**
     * Inflated inside the card in onCreateView, so every method touching views must run after
     * that.
     */
    internal lateinit var binding: FragmentOfferBinding

    internal var offerShown: Boolean = false

    private val identifiers = ArrayList<String>()
    /**
     * The host cast to BaseActivity; it shadows Fragment.getActivity(), which is why framework
     * calls below spell out getActivity().
     */
    private var activity: BaseActivity? = null
    internal val hostActivity get() = activity

    internal lateinit var config: ModelConfig
    internal lateinit var profile: ModelProfile
    /**
     * Evaluated once when the instance is constructed, so a subscription change afterwards does
     * not alter the analytics value.
     */
    private val boostType = if (Subscription.isSubscribed()) "boost" else "freemium"
    private var offerType: String? = null
    private var redirect: String? = null

    /**
     * Persisted across recreation by the generated state saver; set true while existing purchases
     * are registered and reset to false when a purchase fails.
     */
    @State
    var playPurchaseInProgress: Boolean = false

    // -------------------------------------------------------------------------------------------
    // Functions
    // -------------------------------------------------------------------------------------------

    fun showPurchaseError(result: IabResult) {
        // Logged before the active check so failures after the view is gone are still recorded.
        AppLog.warn(result.toString())
        if (!isActiveFragment) {
            return
        }

        hideProgress()

        // Response codes 3, 5, 6, 7 and 8 only hide the progress; any other code shows
        // result.message in a dialog.
        when (result.response) {
            3, 5, 6, 7, 8 -> Unit

            // everything else, notify user
            else -> MaterialAlertDialogBuilder(activity!!).apply {
                setPositiveButton(android.R.string.ok, null)
                setMessage(result.message)
            }.show()
        }
    }

    fun hideProgress() {
        binding.blockingView.visibility = View.GONE
        binding.progress.visibility = View.GONE
    }

    fun showProgress() {
        binding.blockingView.visibility = View.VISIBLE
        binding.progress.visibility = View.VISIBLE
    }

    /**
     * Hands the caller RESULT_OK with "delete_account" = true and closes the activity; it is also
     * the exit path when the SKU is missing or initPayment fails.
     */
    fun finishAfterAccountDeleted() {
        Analytics.logProfileEvent(requireContext(), "delete_account_initiated", profile, "boost_type" to boostType)

        activity!!.setResult(Activity.RESULT_OK, Intent().apply { putExtra("delete_account", true) })
        activity!!.finish()
    }

    override fun onQueryFinished(result: IabResult, inv: Inventory?) {

        // failure while querying skus
        if (result.failure) {
            showPurchaseError(result)
            return
        }

        // view not active anymore, just returns
        if (!isActiveFragment) {
            return
        }

        AppLog.debug(result.toString())

        // find the current package
        val identifier = paymentPackage!!.identifier
        // inv is assumed non-null whenever the query succeeded.
        paymentPackage!!.available = inv!!.containsSku(identifier)

        // Finishing only schedules the activity to close; the method still stores SKU details and
        // processes purchases below.
        if (!paymentPackage!!.available) {
            finishAfterAccountDeleted()
        }
        // and store google product in
        paymentPackage!!.sku_details = inv.getSkuDetails(identifier)

        // keep only the purchases of subscriptions
        val purchases = inv.purchaseList.filter {
            val purchaseSku = it.skus.first()
            val skuDetails = inv.getSkuDetails(purchaseSku)!!

            "subs" == skuDetails.type
        }

        // register each purchase
        val numPurchases = purchases.size
        for (index in 0..purchases.lastIndex) {
            if (numPurchases != purchases.size) {
                throw ConcurrentModificationException()
            }
            val purchase = purchases[index]
            // Each purchase marks the purchase as in progress and shows the blocking progress.
            // Registration runs on the view lifecycle scope, so the loop does not wait and pending
            // work is cancelled with the view.
            playPurchaseInProgress = true

            showProgress()

            val purchaseSku = purchase.skus.first()
            val skuDetails = inv.getSkuDetails(purchaseSku)!!
            val purchaseResult = PurchaseResult(skuDetails.type, purchase)
            getViewLifecycleScope().launch { RegisterSubscriptionCoroutine(purchaseResult, this@OfferFragment)() }
            AppLog.debug(purchaseResult.toString())
        }

        // With purchases present the progress stays up until the registration path hides it, for
        // example handleRegisterTransaction when the user is not subscribed.
        if (purchases.isEmpty()) {
            hideProgress()
        }

        // update the offer views
        if (isActiveFragment) {
            deleteProfileBtn()
        }
    }

    /**
     * A null purchase is treated like a failure, and the in-progress flag is cleared in both
     * cases.
     */
    override fun onPurchaseFinished(result: IabResult, purchase: Purchase?) {

        if (result.failure || purchase == null) {
            showPurchaseError(result)
            playPurchaseInProgress = false
            return
        }

        AppLog.debug(result.toString())

        // only consider our one specific package
        if (purchase.skus.first() == paymentPackage!!.sku_details!!.sku) {
            showProgress()

            val purchaseResult = PurchaseResult(paymentPackage!!.sku_details!!.type, purchase)
            getViewLifecycleScope().launch { RegisterSubscriptionCoroutine(purchaseResult, this@OfferFragment)() }
        }
    }

    /**
     * Shows the delete button only for offer type "logout", then fills the offer text and button
     * from sku_details. Until the billing query has stored those details, the call from
     * onViewCreated only sets the button visibility.
     */
    fun deleteProfileBtn() {

        binding.deleteProfileBtn.apply {
            this.visibility = if ("logout" == offerType) View.VISIBLE else View.GONE
        }

        if (paymentPackage != null && paymentPackage!!.sku_details != null) {
            val skuDetails = paymentPackage!!.sku_details!!

            AppLog.info("sku details: %s, %s, %s, %s, %s",
                skuDetails.price,
                skuDetails.priceCurrencyCode,
                skuDetails.description,
                skuDetails.title,
                skuDetails.priceAmountMicros)

            // A discount of 1.0 counts as free; 0.5 is not, and its reduced price comes from
            // formatEndPrice.
            isOfferFree = paymentPackage!!.discount > 0.99

            if (isOfferFree.not()) {
                val priceString = PriceFormatter.formatEndPrice(config,
                    skuDetails.priceAmountMicros, paymentPackage!!.discount, skuDetails.priceCurrencyCode)

                // get package text
                val duration = paymentPackage!!.duration
                // For example, duration 3 with unit "day" yields the days plural for 3; an unknown
                // unit throws, and nothing here catches it.
                val durationString = when (paymentPackage!!.duration_unit) {
                    "day" -> AppContext.get().resources.getQuantityString(R.plurals.time_x_days, duration, duration)
                    "week" -> AppContext.get().resources.getQuantityString(R.plurals.time_x_weeks, duration, duration)
                    "month" -> AppContext.get().resources.getQuantityString(R.plurals.time_x_months, duration, duration)
                    "hour" -> AppContext.get().resources.getQuantityString(R.plurals.time_x_hours, duration, duration)
                    "min" -> AppContext.get().resources.getQuantityString(R.plurals.time_x_mins, duration, duration)
                    else -> throw IllegalStateException("${paymentPackage!!.duration_unit} not valid")
                }
                val text = PriceFormatter.instance.getAppString(R.string.activity_offer_text_v2, priceString, durationString)

                binding.offerTv.text = text.parseAsHtml()

                val ctaString = getString(R.string.activity_offer_btn_boost, priceString)
                binding.offerBtn.text = ctaString.parseAsHtml()
            } else {
                // The free variant still quotes the SKU's regular price string.
                binding.offerTv.text = getString(R.string.free_week_boost_with_price, skuDetails.price)
                binding.offerBtn.setText(R.string.activity_offer_btn_boost_free)
            }

            binding.offerBtn.visibility = View.VISIBLE
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // the offer layout is shown inside a card; a click beside the card closes the screen
        val cardBinding = FragmentCardDialogBinding.inflate(inflater, container, false)
        cardBinding.root.setOnClickListener { getActivity()?.finish() }
        // Attached directly to the card so the offer layout sits inside it.
        binding = FragmentOfferBinding.inflate(inflater, cardBinding.card, true)
        activity = getActivity()!! as BaseActivity
        getActivity()?.window?.setBackgroundDrawableResource(R.color.transparent)

        // profile is read here, so it must be initialised; without an id the activity finishes but
        // the view is still returned.
        if (!profile.hasId()) {
            getActivity()?.finish()
        }
        return cardBinding.root
    }

    override fun onDestroyView() {
        // Disposing and clearing the helper stored on the activity lets the next initPayment
        // create a fresh one.
        if (activity!!.disposable != null) {
            activity!!.disposable!!.dispose()
            activity!!.disposable = null
        }

        // The counter defaults to 1, and the value before the increment is logged: the first close
        // logs 1 and stores 2.
        val screenCount = Subscription.forUser.getInt("offer_screen_count", 1)
        Subscription.forUser.edit().putInt("offer_screen_count", screenCount + 1).apply()
        Analytics.logEvent(requireActivity(), "offer", "has_bought" to hasBought, "screen_count" to screenCount, "is_offer_free" to isOfferFree)

        super.onDestroyView()
    }

    /**
     * Tracks whether binding succeeded, because unbindService on a connection that was never bound
     * throws.
     */
    private var isServiceBound = false

    override fun onStart() {
        super.onStart()

        // Returns false when that Chrome package is not available, in which case onStop skips
        // unbinding.
        isServiceBound = CustomTabsClient.bindCustomTabsService(getActivity()!!, "com.android.chrome", serviceConnection)
    }

    override fun onStop() {
        if (isServiceBound) {
            requireActivity().unbindService(serviceConnection)
            isServiceBound = false
        }
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Requires an arguments bundle; either string may be absent and then compares unequal
        // below.
        offerType = arguments!!.getString("offer_type")
        redirect = arguments!!.getString("redirect")
        isReactivate = "reactivate" == redirect

        if ("offer" == redirect && "push" == offerType) {
            binding.titleTv.text = getString(R.string.activity_offer_btn_boost_free)
        } else {
            binding.titleTv.text = getString(R.string.activity_offer_title, profile.firstname)
        }

        getViewLifecycleScope().launch {
            if (isReactivate) OfferFragment.initPayment(this@OfferFragment, true) else InitFreeSubsContinuation(this@OfferFragment)()
        }

        // Runs before any SKU details exist, so only the delete button visibility is set here.
        deleteProfileBtn()

        binding.showMoreBtn.setOnClickListener(DebouncedClickListener(OnWallInfoToggleClick(this)))
        binding.offerBtn.setOnClickListener(DebouncedClickListener(OnPurchaseClick(this)))
        binding.deleteProfileBtn.setOnClickListener(DebouncedClickListener(OnCloseClick(this)))
    }

    /**
     * Gives code outside the companion access to the private initPayment.
     */
    suspend fun initFreeSubs(isReactivate: Boolean) = initPayment(this, isReactivate)

    companion object {
        // Static session shared by all instances, replaced each time the service connects.
        var client: CustomTabsSession? = null

        // A single connection object is used for both bind and unbind, so the same instance must
        // be passed to both.
        val serviceConnection = object : CustomTabsServiceConnection() {
            override fun onCustomTabsServiceConnected(name: ComponentName, client: CustomTabsClient) {
                client.warmup(0)
                OfferFragment.client = client.newSession(null)
            }

            override fun onServiceDisconnected(name: ComponentName) {
            }
        }

        // Fetches the packages, picks the one to offer and starts billing setup; errors are
        // reported to the user in one of two ways below.
        private suspend fun initPayment(fragment: OfferFragment, isReactivate: Boolean) {
            try {
                fragment.showProgress()

                val packages = if (isReactivate) {
                    MyRetrofit.api.getReactivateSubscriptions()
                } else {
                    MyRetrofit.api.getFreeSubscriptions()
                }

                AppLog.debug("initPayment onSuccess")

                // Only the first package with order 1 is used; if none matches, paymentPackage
                // stays as it was.
                packages.firstOrNull { mpp -> mpp.payload.order == 1 }?.let { mpp ->
                    fragment.paymentPackage = mpp
                    fragment.identifiers.add(mpp.identifier)
                }

                // A missing package shows a long toast and logs a FatalException but leaves the
                // screen open.
                if (fragment.paymentPackage == null) {
                    val errorString = if (isReactivate) "Error: reactive package missing" else "Error: offer package missing"
                    // hide progress & show error toast
                    fragment.hideProgress()

                    val exception = FatalException(errorString)
                    AppLog.error(null, exception)
                    ToastFactory.makeToast(Toast.LENGTH_LONG, errorString).show()
                    return
                }

                // The helper lives on the activity's lifecycleScope and is stored there so
                // onDestroyView can dispose it; this fragment receives its inventory and purchase
                // callbacks.
                fragment.apply {
                    activity!!.disposable = BillingHelper(activity!!, activity!!.lifecycleScope)
                    AppLog.debug("initPayment startSetup")
                    activity!!.disposable!!.startSetup(identifiers, this)
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                AppLog.error(null, e)
                fragment.hideProgress()
                ToastFactory.makeToast(Toast.LENGTH_SHORT, AppContext.get().resources.getText(R.string.misc_error)).show()
                fragment.finishAfterAccountDeleted()
            }
        }

        @JvmStatic
        fun handleRegisterTransaction(fragment: OfferFragment, transaction: ModelPaymentRegisterTransaction) {
            fragment.hasBought = true
            // handle purchase

            val isSubscribed = Subscription.extendSubscription(transaction.subscribed_until)

            EventBus.getDefault().post(SubscriptionEvent(isSubscribed))

            AppLog.info("%s %s %s", transaction, isSubscribed, fragment.paymentPackage!!.sku_details)
            if (isSubscribed) {
                fragment.config.freeWeekStart()

                // performClick runs the OnCloseClick listener set in onViewCreated even when the
                // button is hidden.
                fragment.binding.deleteProfileBtn.performClick()
            } else {
                fragment.hideProgress()
            }
        }

    }
}
