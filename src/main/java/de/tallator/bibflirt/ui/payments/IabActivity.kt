/*
 * Runs the paywall screen: it hosts an IabCreditsFragment, matches payment packages against the
 * billing inventory, starts consumable or subscription purchase flows and registers completed
 * purchases. onCreate puts the entry source and the open count into three param/bundle pairs, one
 * each for the open, purchase and failure analytics events. The inventory callback removes
 * packages the store does not offer and registers purchases the user already owns. The purchase
 * callback registers the bought package and logs the payment. onDestroy logs a failure unless that
 * payment log ran. playPurchaseInProgress blocks a second purchase flow until a result arrives or
 * the screen resumes.
 */
package de.tallator.bibflirt.ui.payments

import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.os.Bundle
import androidx.collection.ArrayMap
import androidx.core.content.edit
import androidx.fragment.app.commit
import androidx.lifecycle.lifecycleScope
import app.analytics2.Analytics
import app.analytics2.BranchTracker
import api.Subscription
import app.async.ExceptionHandlers
import app.base.BaseActivity
import app.billing.BillingHelper
import app.billing.IabResult
import app.billing.Inventory
import app.billing.PurchaseResult
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.evernote.android.state.State
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import app.core.PriceFormatter
import app.core.AppScope
import app.core.toastSuspend
import de.tallator.bibflirt.R
import de.tallator.bibflirt.models.payment.ModelPaymentPackage
import app.event.SubscriptionEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.AppLog
import app.offer.StartOfferActivityContinuation
import org.greenrobot.eventbus.EventBus
import app.payment.ConsumableType
import app.payment.DismissFinisher
import app.payment.InitPaymentContinuation
import app.payment.PaywallSource
import app.payment.RegisterPaymentContinuation

class IabActivity : BaseActivity(),
		IabCreditsFragment.PurchaseListener, BillingHelper.InventoryListener, BillingHelper.PurchaseListener {

	/**
	 * Checked first in onPackageSelected so that repeated taps start only one billing flow. It is
	 * cleared in onResume, on a failed purchase, and when no owned purchase needed registering.
	 */
	@State
	var playPurchaseInProgress = false

	/**
	 * Must be set before onQueryFinished runs, because that method dereferences it with !! and
	 * edits it in place.
	 */
	var paymentPackages: MutableList<ModelPaymentPackage>? = null

	var creditsFragment: IabCreditsFragment? = null

	@State
	var subscribed = false

	@State
	var subscribedUntil: Long = 0

	var skuDetails: SkuDetails? = null

	/**
	 * Unlike its neighbours this is the Lazy object itself rather than a delegated property, so
	 * the list is reached through .value.
	 */
	val purchaseList = lazy(LazyThreadSafetyMode.NONE) { ArrayList<String>() }
	/**
	 * Holds source, times, package, sku and redirect for the payment event. Only a successful
	 * onPurchaseFinished clears it, and onDestroy relies on that.
	 */
	val purchaseParams by lazy(LazyThreadSafetyMode.NONE) { ArrayMap<String, String>() }
	val purchaseBundle by lazy(LazyThreadSafetyMode.NONE) { Bundle() }

	private val openParams by lazy(LazyThreadSafetyMode.NONE) { ArrayMap<String, String>() }
	private val openBundle by lazy(LazyThreadSafetyMode.NONE) { Bundle() }

	private val failParams by lazy(LazyThreadSafetyMode.NONE) { ArrayMap<String, String>() }
	private val failBundle by lazy(LazyThreadSafetyMode.NONE) { Bundle() }

	var boostReason: PaywallSource? = null
	var consumableType: ConsumableType? = null

	/**
	 * Evaluated once, when the activity is constructed.
	 */
	val paymentVariant = if (Subscription.isSubscribed()) "boost" else "freemium"

	class MessageEvent(val message: String?)
	
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_iab)
		window.setBackgroundDrawable(null)

		/**
		 * Maps the numeric entry point to a source label. For example, 9 gives "free_week_limit";
		 * a missing extra (0) or any unlisted number gives null, and then no "source" key is
		 * written.
		 */
		val paymentFor = intent.getIntExtra("payment_for", 0)
		val pageIdentifier = when (paymentFor) {
			1 -> "message"
			2 -> "reply"
			3 -> "boost"
			4 -> "reveal"
			5 -> "djvpref"
			6 -> "flirtpref"
			7 -> "2nd-message"
			8 -> "motd"
			9 -> "free_week_limit"
			10 -> "benefit_view"
			11 -> "registration"
			12 -> "after_reopen"
			13 -> "within_session"
			14 -> "redirect"
			else -> null
		}

		if (pageIdentifier != null) {
			openParams["source"] = pageIdentifier
			openBundle.putString("source", pageIdentifier)
			purchaseParams["source"] = pageIdentifier
			purchaseBundle.putString("source", pageIdentifier)
			failParams["source"] = pageIdentifier
			failBundle.putString("source", pageIdentifier)
		}

		/**
		 * The stored count is raised and written back on every open, so the first visit reports
		 * times = 1.
		 */
		val paymentScreenOpens = Subscription.forUser.getInt("payment_screen_opens", 0) + 1

		openParams["times"] = paymentScreenOpens.toString()
		openBundle.putInt("times", paymentScreenOpens)

		purchaseParams["times"] = paymentScreenOpens.toString()
		purchaseBundle.putInt("times", paymentScreenOpens)

		failParams["times"] = paymentScreenOpens.toString()
		failBundle.putInt("times", paymentScreenOpens)

		Subscription.forUser.edit {
			putInt("payment_screen_opens", paymentScreenOpens)
		}

		BranchTracker.logBranchEvent("payment_screen_opened", openParams, skuDetails)
		Analytics.logEvent(this, "payment_screen_opened", openBundle)

		/**
		 * The open event is sent only once, so its maps are emptied straight after logging.
		 */
		openBundle.clear()
		openParams.clear()

		boostReason = intent.getSerializableExtra("boost_reason") as PaywallSource?
		consumableType =  intent.getSerializableExtra("consumable_type") as ConsumableType?

		creditsFragment = if (savedInstanceState == null) {
			// A first launch passes the intent extras to a new fragment. After recreation the
			// fragment is read back under the class-name key that onSaveInstanceState writes.
			IabCreditsFragment().apply {
				arguments = intent.extras
			}
		} else {
			supportFragmentManager.getFragment(savedInstanceState, IabCreditsFragment::class.java.name) as IabCreditsFragment?
		}

		supportFragmentManager.commit {
			add(R.id.fragmentContainer, creditsFragment!!)
		}

		lifecycleScope.launch { InitPaymentContinuation(this@IabActivity)(this) }
	}

	override fun onDestroy() {
		// show_offer defaults to true, so the offer starts unless the user subscribed or the
		// caller turned it off.
		if (!subscribed && intent.getBooleanExtra("show_offer", true)) {
			val fragment = creditsFragment!!
			// The app's scope: the fragment's is cancelled with this screen, before the offer count is read.
			AppScope.scope.launch(Dispatchers.Main) { StartOfferActivityContinuation(application, "free", config, fragment)() }
		}

		// onCreate always puts "times" in, so this map is empty only after onPurchaseFinished
		// cleared it on success. Any other exit counts as unsuccessful.
		if (purchaseParams.size != 0) {
			BranchTracker.logBranchEvent("payment_unsuccessful", failParams, skuDetails)
			Analytics.logEvent(this, "payment_unsuccessful", failBundle)
			failParams.clear()
			failBundle.clear()
		}

		super.onDestroy()
	}

	fun postUpdateEvent() {
		EventBus.getDefault().post(MessageEvent(null))
	}

	override fun onPackageSelected(mpp: ModelPaymentPackage) {
		AppLog.logger.i("onPurchaseClicked playPurchaseInProgress:%s, %s", playPurchaseInProgress, mpp)

		if (playPurchaseInProgress) {
			return
		}

		skuDetails = mpp.sku_details

		// Logs all three fragment packages next to the chosen one, to help trace a package that
		// has no store details.
		if (skuDetails == null) {
			val creditsFragment = creditsFragment!!

			AppLog.logger.d("%s, %s, %s, %s, %s, %s, %s",
					creditsFragment.firstPackage?.identifier,
					creditsFragment.firstPackage?.sku_details,
					creditsFragment.secondPackage?.identifier,
					creditsFragment.secondPackage?.sku_details,
					creditsFragment.thirdPackage?.identifier,
					creditsFragment.thirdPackage?.sku_details,
					mpp.toString()
			)
		}

		playPurchaseInProgress = true

		purchaseParams["package"] = mpp.payload.title
		purchaseParams["sku"] = skuDetails!!.sku

		purchaseBundle.putString("package", mpp.payload.title)
		purchaseBundle.putString("sku", skuDetails!!.sku)

		AppLog.logger.i("onPurchaseClicked paymentPackage:%s", mpp)

		// Any other type launches no flow, and the in-progress flag stays set until onResume.
		when (mpp.type) {
			"consumable" -> disposable!!.launchPurchaseFlow(this, skuDetails!!, this)
			"subscription" -> disposable!!.launchSubscriptionFlow(this, skuDetails!!, this)
		}
	}

	override fun onQueryFinished(result: IabResult, inventory: Inventory?) {
		AppLog.logger.i("testpp onQueryInventoryFinished %s %s", result, inventory)

		AppLog.logger.i("payment3 " + paymentPackages?.size + "; " + paymentPackages?.lastOrNull())
		AppLog.logger.i("payment3b inv: $inventory")

		// On a failed query the packages are left unfiltered and are not shown; the response code
		// decides what the user sees.
		if (result.failure) {
			lifecycleScope.launch(ExceptionHandlers.reportingHandler) {
				handleConsumeResult(result)
			}
			return
		}

		// Walk backwards so unavailable packages can be removed while iterating
		var k = paymentPackages!!.size - 1
		while (k >= 0) {
			val mpp = paymentPackages!![k]
			val identifier = mpp.identifier

			// For example, with packages A, B and C and an inventory that holds only A and C, B is
			// removed. Walking backwards keeps the indexes still to be visited valid.
			if (inventory!!.containsSku(identifier)) {
				AppLog.logger.i("payment checking if inv contains sku: $identifier OK")
				mpp.available = true
				mpp.sku_details = inventory.getSkuDetails(identifier)
			}

			else {
				AppLog.logger.i("payment checking if inv contains sku: $identifier FALSE")
				paymentPackages!!.removeAt(k)
			}

			k--
		}

		AppLog.logger.i("payment4 " + paymentPackages?.size + "; " + paymentPackages?.lastOrNull())

		// Purchases the store reports as already owned; any of them still needing registration
		// keeps the screen busy.
		val purchases = inventory!!.purchaseMap.values.toMutableList()
		if (!purchases.isEmpty()) {
			playPurchaseInProgress = true

			val registering = resources.getString(R.string.activity_iab_register_purchase)
			EventBus.getDefault().post(MessageEvent(registering))

			var purchasesProcessed = true

			val i = purchases.listIterator()
			while (i.hasNext()) {
				val purchase = i.next()
				val sku = purchase.skus.first()
				val det = inventory.getSkuDetails(sku)!!
				val type = det.type

				AppLog.logger.i("testpp %s %s %s", creditsFragment!!.paymentFor == 9, type == "subs", purchase)

				// This reads as (paywall 9 xor subs) or (inapp and not pending). On paywall 9, a
				// subs purchase fails the xor and is not inapp, so it is skipped. On paywall 3, a
				// subs purchase passes the xor and is registered. An inapp purchase that is not
				// pending passes in either case.
				if ((creditsFragment!!.paymentFor == 9) xor (type == "subs") || type == "inapp" && purchase.purchaseState != Purchase.PurchaseState.PENDING) {
					val result = PurchaseResult(type, purchase)
					// Leaves playPurchaseInProgress set and holds back the update event here,
					// because registration runs on its own coroutine.
					purchasesProcessed = false

					lifecycleScope.launch(ExceptionHandlers.ignoringHandler) { RegisterPaymentContinuation(result, this@IabActivity)(this) }
				}

				i.remove()
			}

			if (purchasesProcessed) {
				postUpdateEvent()
				playPurchaseInProgress = false
			}
		} else {
			postUpdateEvent()
		}

		AppLog.logger.i("payment5 " + paymentPackages?.size + "; " + paymentPackages?.lastOrNull())

		// Shows only the packages the inventory confirmed, each now carrying its SkuDetails.
		creditsFragment!!.showPaymentPackages(paymentPackages!!)
	}

	override fun onSaveInstanceState(outState: Bundle) {
		supportFragmentManager.run {
			// Saved only when the fragment is attached, under the key that onCreate reads back.
			if (creditsFragment!!.isAdded) {
				putFragment(outState, creditsFragment!!::class.java.name, creditsFragment!!)
			}
		}

		super.onSaveInstanceState(outState)
	}

	override fun onResume() {
		super.onResume()
		// Coming back from the billing UI makes the packages selectable again.
		playPurchaseInProgress = false
	}

	override fun onPurchaseFinished(result: IabResult, purchase: Purchase?) {
		AppLog.logger.i("testpp onIabPurchaseFinished %s", purchase)

		// we need to both catch errors and cancels and handle those
		if (result.failure || purchase == null) {
			lifecycleScope.launch(ExceptionHandlers.reportingHandler) {
				handleConsumeResult(result)
			}

			// Cleared here so that a cancelled or failed flow does not block the next selection.
			playPurchaseInProgress = false
			return
		}

		AppLog.logger.w(result.toString())

		// Register the purchase for every package whose SKU matches it
		for (mpp in paymentPackages!!) {
			// A purchase is matched by its first SKU only.
			if (purchase.skus.first() == mpp.sku_details!!.sku) {
				val registering = resources.getString(R.string.misc_loading)
				EventBus.getDefault().post(MessageEvent(registering))

				val result = PurchaseResult(mpp.sku_details!!.type, purchase)

				lifecycleScope.launch(ExceptionHandlers.ignoringHandler) { RegisterPaymentContinuation(result, this@IabActivity)(this) }
			}
		}

		// Checking if payment was successful
		if (!result.success) {
			return
		}

		val redirect = PriceFormatter.instance.getPendingRedirect()

		// Only this successful path reaches the payment event; the redirect value comes from the
		// price formatter's pending state.
		purchaseParams["redirect"] = redirect
		purchaseBundle.putString("redirect", redirect)

		// The currency is fixed, whatever store pricing the SKU has.
		purchaseBundle.putString("currency", "EUR")

		BranchTracker.logBranchEvent("payment", purchaseParams, skuDetails)

		// Copied before purchaseBundle is cleared below. Each tracker gets a cloned bundle
		// together with the eltv value.
		val paymentBundle = Bundle(purchaseBundle)

		val eltv = config.eltv.toDouble()
		val valueBundle = paymentBundle.clone() as Bundle
		for (tracker in Analytics.trackers) {
			tracker.logValueEvent(this, eltv, valueBundle)
		}
		Analytics.logEvent(this, "payment", paymentBundle)

		// Emptying these tells onDestroy not to log payment_unsuccessful.
		purchaseBundle.clear()
		purchaseParams.clear()
	}
	

	fun onSubscribedSuccessful(purchase: Purchase) {
		AppLog.logger.i("testpp subscribedSuccessful %s", purchase)

		playPurchaseInProgress = false

		postUpdateEvent()
		PaymentLauncher.startPaymentFlow(this)

		// subscribed is saved state and decides whether onDestroy starts the offer.
		subscribed = Subscription.extendSubscription(subscribedUntil)
		EventBus.getDefault().postSticky(SubscriptionEvent(subscribed))

		// *only* track boosts and finish the Activity if it was a subscription
		if (subscribed && consumableType == null) {
			Analytics.logProfileEvent(this, "boost_activated", profile,
					"product_id" to purchase.packageName,
					"paywall_source" to intent?.extras?.getString("paywall_source")
			)

			// RESULT_OK is returned only for an active subscription bought without a consumable
			// type; otherwise the caller gets RESULT_CANCELED.
			setResult(RESULT_OK)
			finish()
		} else {
			setResult(RESULT_CANCELED)
		}
	}

	suspend fun handleConsumeResult(result: IabResult) {
		AppLog.logger.d(result.toString())

		// BILLING_UNAVAILABLE shows the fragment's error, and four codes are ignored. Any other
		// code shows its message in a toast if the screen is already finishing, and otherwise in a
		// dialog that finishes the screen through DismissFinisher once it is dismissed.
		when (result.response) {
			BillingClient.BillingResponseCode.BILLING_UNAVAILABLE -> {
				creditsFragment?.showBillingError()
				postUpdateEvent()
			}

			BillingClient.BillingResponseCode.DEVELOPER_ERROR -> Unit
			BillingClient.BillingResponseCode.ERROR -> Unit
			BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> Unit
			BillingClient.BillingResponseCode.ITEM_NOT_OWNED -> Unit
			else -> if (isFinishing) {
				toastSuspend(result.message, 0)
			} else {
				MaterialAlertDialogBuilder(this@IabActivity).run {
					setPositiveButton(android.R.string.ok, null)
					setMessage(result.message)
					setOnDismissListener(DismissFinisher(this@IabActivity))
					show()
				}
			}
		}
	}

	companion object {

		/** The paywall intent (same as [PaymentLauncher.createIntent]). */
		fun createIntent(context: Context): Intent = PaymentLauncher.createIntent(context)

		/** The paywall intent (same as [PaymentLauncher.createIntent]). */
		fun newIntent(context: Context): Intent = PaymentLauncher.createIntent(context)

		/**
		 * On a successful consume, onSubscribedSuccessful runs and then the activity is finished,
		 * even if that method already called finish. A failed consume goes through the same error
		 * handling as a failed purchase.
		 */
		suspend fun consumeAndHandle(activity: IabActivity, purchase: Purchase) {
			AppLog.logger.i("testpp consumePurchase %s", purchase)

			val result = activity.disposable!!.consumeAsync(purchase)

			AppLog.logger.i("testpp onConsumeFinished %s %s", purchase, result)

			if (!result.failure) {
				activity.onSubscribedSuccessful(purchase)
				activity.finish()
				return
			}

			activity.handleConsumeResult(result)
		}
	}


	object PaymentLauncher {

		fun startPaymentFlow(activity: ContextWrapper) {
			// An activity's own scope cancels the balance update when that activity dies; any
			// other context falls back to the app-wide scope.
			val scope = if (activity is BaseActivity) {
				activity.lifecycleScope
			} else {
				AppScope.scope
			}

			scope.launch(ExceptionHandlers.ignoringHandler) { updateBalance() }
		}


		fun createIntent(context: Context): Intent {
			return Intent(context, IabActivity::class.java).apply {
				// Brings a running paywall instance to the front instead of stacking a second one.
				addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
			}
		}
	}
}
