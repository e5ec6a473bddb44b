/*
 * Wraps a Play BillingClient so that in-app products can be set up, queried, bought, acknowledged
 * and consumed. startSetup builds the client and connects. onBillingSetupFinished records whether
 * subscriptions are supported, marks setup done and starts an inventory query on the IO
 * dispatcher: owned INAPP purchases first, then SKU details, with the result delivered to the
 * QueryInventoryListener on the main thread. Purchases start in launchPurchaseFlowInternal and
 * finish in onPurchasesUpdated, which acknowledges and reports them to the stored
 * PurchaseListener. The setupDone, disposed and asyncInProgress flags guard every public
 * operation, so startSetup must run first and nothing may run after dispose.
 */
package app.iab

import android.content.Context
import androidx.annotation.MainThread
import androidx.collection.SparseArrayCompat
import androidx.fragment.app.FragmentActivity
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import com.android.billingclient.api.acknowledgePurchase
import com.android.billingclient.api.consumePurchase
import com.android.billingclient.api.queryPurchasesAsync
import com.android.billingclient.api.querySkuDetails
import coroutines.CoroutineContexts
import de.tallator.bibflirt.iab.IabException
import delegate.ReferenceDelegate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.util.CrashLogger
import logging.Logger

/**
 * In app billing
 */
@Suppress("unused")
internal class IabHelper constructor(ctx: Context, private val scope: CoroutineScope) :
    PurchasesUpdatedListener, BillingClientStateListener {

    /**
     * The simple class name of the context passed in, used as the tag for every CrashLogger entry.
     */
    private val tag: String = ctx.javaClass.simpleName

    /**
     * Read through ReferenceDelegate and typed nullable, so readers must handle null: startSetup
     * uses context!! and queryPurchases uses ?. on it.
     */
    private val context: Context? by ReferenceDelegate(ctx)

    /**
     * Set true only by onBillingSetupFinished on OK and reset by dispose; checkSetupDone reads it
     * before consume, inventory queries and purchase flows, and startSetup refuses to run while it
     * is true.
     */
    private var setupDone = false

    /**
     * Once set by dispose it is never cleared: checkNotDisposed then throws, setup callbacks are
     * ignored and inventory listeners are skipped.
     */
    private var disposed = false

    // Are subscriptions supported?
    private var subscriptionsSupported = false

    // Is an asynchronous operation in progress?
    // (only one at a time can be in progress)
    private var asyncInProgress = false

    // (for logging/debugging)
    // if asyncInProgress == true, what asynchronous operation is in progress?
    private var asyncOperation: String? = null

    /**
     * Assigned only in startSetup; any use before that, including dispose or a reconnect, throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var billingClient: BillingClient

    /**
     * Stored by startSetup so the inventory query launched from onBillingSetupFinished knows which
     * extra SKUs to ask details for and whom to tell.
     */
    private lateinit var skuList: List<String>
    private lateinit var inventoryFinishedListener: QueryInventoryListener

    /**
     * Set only after launchBillingFlow returns OK and cleared by dispose; onPurchasesUpdated
     * reports each completed purchase to it.
     */
    private var purchaseListener: PurchaseListener? = null

    /**
     * Listener that notifies when an inventory query operation completes.
     */
    interface QueryInventoryListener {
        /**
         * Called to notify that an inventory query operation completed.
         *
         * @param result    The result of the operation.
         * @param inventory The inventory.
         */
        fun onIabInventoryFinished(result: IabResult, inventory: Inventory?)
    }

    /**
     * Callback that notifies when a purchase is finished.
     */
    interface PurchaseListener {
        /**
         * Called to notify that an in-app purchase finished.
         *
         * @param result The result of the purchase.
         * @param info   The purchase information (null if purchase failed)
         */
        fun onIabPurchaseFinished(result: IabResult, info: Purchase?)
    }

    init {
        // Only logs creation; no billing work starts until startSetup.
        Logger.d("IAB helper created.")
    }

    fun checkNotDisposed() {
        // check throws IllegalStateException with this message once dispose has run.
        check(!disposed) { "IabHelper was disposed of, so it cannot be used." }
    }

    /**
     * error() throws IllegalStateException; the message also names any async operation currently
     * recorded, to show what was running when setup was missing.
     */
    private fun checkSetupDone(operation: String) {
        if (!setupDone) {
            val msg = "Illegal state for operation ($operation): IAB helper is not set up. $asyncOperation in progress"
            Logger.w(msg)
            error("IAB helper is not set up. Can't perform operation: $operation, $asyncOperation in progress")
        }
    }

    private fun startAsyncOperation(operation: String) {
        // Allows one async operation at a time. For example, launching a purchase while
        // querySkuDetails is still marked in progress throws here instead of starting.
        check(!asyncInProgress) { "Can't start async operation ($operation) because another async operation($asyncOperation) is in progress." }
        asyncOperation = operation
        asyncInProgress = true
        Logger.d("Starting async operation: $operation")
    }

    /**
     * A null operation ends whatever is recorded without a warning; a non-null name that differs
     * only logs a warning, and the flag is cleared either way.
     */
    private fun endAsyncOperation(operation: String?) {
        if (asyncOperation != operation && operation != null) {
            Logger.w("Ending async operation: $asyncOperation, but want to end $operation.")
        }
        Logger.d("Ending async operation: $asyncOperation")
        asyncOperation = ""
        asyncInProgress = false
    }

    /**
     * PurchasesUpdated
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        // Called by the BillingClient because startSetup registered this object as its listener.
        // The async flag is cleared first, since a purchase result ends the purchase flow. Only OK
        // triggers acknowledgement and listener calls; cancel and already-owned are only logged, a
        // disconnect triggers a reconnect, and other codes are logged as errors.
        CrashLogger.instance.logIab(tag, "onPurchasesUpdated")
        Logger.v("onPurchasesUpdated billingResult:$billingResult, purchases:$purchases")
        endAsyncOperation(null)
        when (billingResult.responseCode) {
            // Runs on IO because acknowledgePurchase is a suspending call made once per purchase.
            BillingResponseCode.OK -> scope.launch(CoroutineContexts.launchContext + Dispatchers.IO) {
                Logger.d("onPurchasesUpdated OK")
                purchases!!.forEach { purchase ->
                    if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) {
                        // Pending or otherwise unfinished purchases are skipped without notifying
                        // the listener; they are neither acknowledged nor reported here.
                        Logger.i("onPurchasesUpdated purchase not completed yet ${purchase.skus}, state:${purchase.purchaseState}")
                        return@forEach
                    }
                    // Already acknowledged purchases skip the acknowledge call but are still
                    // reported below.
                    val acknowledged = purchase.isAcknowledged
                    if (!acknowledged) {
                        Logger.v("acknowledgePurchase start ${purchase.skus}")
                        val token = purchase.purchaseToken
                        val billingResult = billingClient.acknowledgePurchase(
                            AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(token)
                                .build()
                        )
                        Logger.v("acknowledgePurchase end")
                        // A failed acknowledgement is only logged; the listener is still told the
                        // purchase succeeded.
                        if (billingResult.responseCode != BillingResponseCode.OK) {
                            Logger.w("Acknowledging failed: code:${billingResult.responseCode}, debug:${billingResult.debugMessage}")
                        }
                    }
                    // Main.immediate makes the listener run on the main thread, without
                    // re-dispatching when already there.
                    withContext(Dispatchers.Main.immediate) {
                        purchaseListener?.onIabPurchaseFinished(result = IabResult(BillingResponseCode.OK, "Success"), info = purchase)
                    }
                }
            }
            BillingResponseCode.USER_CANCELED -> {
                Logger.i("onPurchasesUpdated USER_CANCELED ${billingResult.debugMessage}")
            }
            BillingResponseCode.ITEM_ALREADY_OWNED -> {
                Logger.w("onPurchasesUpdated ITEM_ALREADY_OWNED ${billingResult.debugMessage}")
            }
            BillingResponseCode.SERVICE_DISCONNECTED -> {
                // Reconnects; when the client reports ready this does nothing, otherwise the
                // outcome arrives in onBillingSetupFinished.
                connectToPlayBillingService()
            }
            else -> {
                Logger.w("onPurchasesUpdated error ${billingResult.responseCode} ${billingResult.debugMessage}")
            }
        }
    }

    /**
     * BillingSetupFinished
     */
    override fun onBillingSetupFinished(billingResult: BillingResult) {
        // Reached after startConnection, both on first setup and after each reconnect.
        CrashLogger.instance.logIab(tag, "onBillingSetupFinished")
        // Results that arrive after dispose are ignored, so no inventory query starts on an ended
        // connection.
        if (disposed) {
            return
        }
        when (billingResult.responseCode) {
            BillingResponseCode.OK -> {

                Logger.d("onBillingSetupFinished successfully")

                // The billing client is ready. You can query purchases here.

                val subResult = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS)
                // Only OK counts as supported. SERVICE_DISCONNECTED also starts a reconnect, but
                // subscriptions are treated as unavailable for this setup.
                val subsSupported = when (subResult.responseCode) {
                    BillingResponseCode.OK -> {
                        true
                    }
                    BillingResponseCode.SERVICE_DISCONNECTED -> {
                        connectToPlayBillingService()
                        false
                    }
                    else -> {
                        Logger.i("isSubscriptionSupported() error: ${subResult.debugMessage}")
                        false
                    }
                }

                if (subsSupported) {
                    Logger.d("Subscriptions AVAILABLE.")
                    subscriptionsSupported = true
                } else {
                    Logger.d("Subscriptions NOT AVAILABLE.")
                }

                // Must be set before the launch below, because queryInventoryAsync calls
                // checkSetupDone and would throw otherwise.
                setupDone = true

                // Uses the skuList and listener saved by startSetup; the query itself reports
                // success or failure to that listener.
                scope.launch(CoroutineContexts.launchContext + Dispatchers.IO) {
                    queryInventoryAsync(true, skuList, inventoryFinishedListener)
                }
            }
            BillingResponseCode.BILLING_UNAVAILABLE -> {
                Logger.d(billingResult.debugMessage)
                // Tells the inventory listener directly, on the callback's thread, with a null
                // inventory; setupDone stays false.
                inventoryFinishedListener.onIabInventoryFinished(result = IabResult(BillingResponseCode.BILLING_UNAVAILABLE, null), inventory = null)
            }
            else -> {
                // Other setup failures are only logged: setupDone stays false and the inventory
                // listener is not called.
                Logger.d(billingResult.debugMessage)
            }
        }
    }

    /**
     * BillingServiceDisconnected
     */
    override fun onBillingServiceDisconnected() {
        // Each disconnect triggers a new connection attempt, whose result comes back through
        // onBillingSetupFinished.
        CrashLogger.instance.logIab(tag, "onBillingServiceDisconnected")
        Logger.d("onBillingServiceDisconnected")
        connectToPlayBillingService()
    }


    /* Possible response codes. */
    companion object ErrorCodes {

        /**
         * Names for billing response codes plus the helper's own codes below -1000; this file
         * returns -1007, -1009 and -1001 itself. Keys are appended in ascending order, which
         * SparseArrayCompat.append stores without reordering.
         */
        private val responseNames = SparseArrayCompat<String>(18).apply {
            append(-1011, "Already disposed")
            append(-1009, "Subscriptions not available")
            append(-1008, "Unknown error")
            append(-1007, "Missing token")
            append(-1002, "Bad response received")
            append(-1001, "Remote exception during initialization")
            append(-3, "SERVICE_TIMEOUT")
            append(-2, "FEATURE_NOT_SUPPORTED")
            append(-1, "SERVICE_DISCONNECTED")
            append(0, "OK")
            append(1, "USER_CANCELED")
            append(2, "SERVICE_UNAVAILABLE")
            append(3, "BILLING_UNAVAILABLE")
            append(4, "ITEM_UNAVAILABLE")
            append(5, "DEVELOPER_ERROR")
            append(6, "ERROR")
            append(7, "ITEM_ALREADY_OWNED")
            append(8, "ITEM_NOT_OWNED")
        }

        fun format(response: Int): String {
            // Produces "code:name", e.g. format(7) gives "7:ITEM_ALREADY_OWNED" and format(42)
            // gives "42:Unknown".
            return "$response:${responseNames.get(response, "Unknown")}"
        }
    }

    /**
     * connectToPlayBillingService
     */
    private fun connectToPlayBillingService(): Boolean {
        // Returns false and does nothing when the client is already ready, otherwise starts a
        // connection and returns true; callers here ignore the result.
        CrashLogger.instance.logIab(tag, "connectToPlayBillingService")
        Logger.d("connectToPlayBillingService")
        if (billingClient.isReady) {
            return false
        }
        billingClient.startConnection(this)
        return true
    }

    /**
     * Dispose
     */
    fun dispose() {
        // Ends the connection and marks the helper disposed; requires startSetup to have run,
        // since billingClient is lateinit.
        CrashLogger.instance.logIab(tag, "dispose")
        Logger.d("Disposing.")
        billingClient.endConnection()
        setupDone = false
        disposed = true
        purchaseListener = null
    }

    /**
     * StartSetup
     */
    fun startSetup(skuList: List<String>, listener: QueryInventoryListener) {
        // Saves the SKU list and listener before the checks, so they are overwritten even when a
        // check then throws.
        CrashLogger.instance.logIab(tag, "startSetup")
        this.skuList = skuList
        inventoryFinishedListener = listener
        // If already set up, can't do it again.
        checkNotDisposed()
        check(!setupDone) { "IAB helper is already set up." }
        Logger.d("Starting in-app billing setup.")
        // Pending purchases are enabled and this object is the purchase listener, so all purchase
        // results flow into onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(context!!)
                .enablePendingPurchases()
                .setListener(this)
                .build()
        // Setup completes asynchronously in onBillingSetupFinished.
        connectToPlayBillingService()
    }

    /**
     * ConsumeAsync
     */
    suspend fun consumeAsync(purchase: Purchase): IabResult {
        // The disposed and setup checks run on the caller's context, so their
        // IllegalStateException reaches the caller before any switch to IO.
        CrashLogger.instance.logIab(tag, "consumeAsync")
        Logger.v("consumeAsync purchase:$purchase")
        checkNotDisposed()
        checkSetupDone("consume")
        return withContext(CoroutineContexts.callContext + Dispatchers.IO) {
            consumeInternal(purchase)
        }
    }

    /**
     * Re-checks state because it runs after the context switch; returns an IabResult rather than
     * throwing for billing failures.
     */
    private suspend fun consumeInternal(purchase: Purchase): IabResult {
        CrashLogger.instance.logIab(tag, "consume")
        Logger.v("consume itemInfo:$purchase")
        checkNotDisposed()
        checkSetupDone("consume")
        val itemInfo = purchase
        val token = itemInfo.purchaseToken
        val sku = itemInfo.skus.toString()
        // An empty token is answered with -1007 without calling the client.
        if (token.isEmpty()) {
            Logger.w("Can't consume $sku. No token.")
            return IabResult(-1007, "PurchaseInfo is missing token for sku: $sku $itemInfo")
        }
        Logger.d("Consuming sku: $sku, token: $token")
        val consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(token)
                .build()
        val client = billingClient
        // The suspending consumePurchase returns a result object; only its billingResult code is
        // used here.
        val billingResult = client.consumePurchase(consumeParams).billingResult
        if (billingResult.responseCode == BillingResponseCode.OK) {
            Logger.d("Successfully consumed sku: $sku")
            return IabResult(BillingResponseCode.OK, "Successful consume of sku $sku")
        } else {
            Logger.d("Error consuming sku $sku. ${billingResult.debugMessage}")
            return IabResult(billingResult.responseCode, "Error consuming sku $sku")
        }
    }

    /**
     * QueryPurchases
     */
    private suspend fun queryPurchases(inv: Inventory, itemType: String): Int {
        // Returns the billing response code; on failure it returns that code before touching the
        // inventory.
        CrashLogger.instance.logIab(tag, "queryPurchases")

        Logger.d("Querying owned items, item type: $itemType")
        Logger.d("Package name: ${context?.packageName}")

        val billingClient1 = billingClient
        val result = billingClient1.queryPurchasesAsync(itemType)

        if (result.billingResult.responseCode != BillingResponseCode.OK) {
            val response = result.billingResult.responseCode
            Logger.d("Owned items response: $response")
            Logger.w("getPurchases() failed: ${ErrorCodes.format(response)}")
            return response
        }

        val purchaseList = result.purchasesList
        val response = result.billingResult.responseCode
        Logger.d("Owned items response: $response")
        // Only PURCHASED entries are added, and each SKU of a purchase gets its own entry. For
        // example, a purchase with skus [a, b] adds two entries that share the same purchase.
        for (purchase in purchaseList) {
            if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) {
                Logger.d("Purchase not completed yet: ${purchase.skus}, state:${purchase.purchaseState}")
                continue
            }
            Logger.d("Sku is owned: ${purchase.skus}")
            val token = purchase.purchaseToken
            // An empty token is logged but the purchase is still added to the inventory.
            if (token.isEmpty()) {
                Logger.i("BUG: empty/null token!")
                Logger.d("Purchase data: $purchase")
            }

            purchase.skus.forEach {
                inv.addPurchase(itemSku = it, itemInfo = purchase)
            }
        }
        return BillingResponseCode.OK
    }

    /**
     * QueryInventoryAsync
     */
    private suspend fun queryInventoryAsync(querySkuDetails: Boolean, moreSkus: List<String>?, listener: QueryInventoryListener?) {
        // The disposed and setup checks sit outside the try, so their exceptions leave this
        // function instead of reaching the listener.
        withContext(Dispatchers.IO) {
            CrashLogger.instance.logIab(tag, "queryInventoryAsync")
            moreSkus?.let { Logger.v("queryInventoryAsync %s", it.joinToString()) }
            checkNotDisposed()
            checkSetupDone("queryInventory")
            try {
                withContext(Dispatchers.IO) {
                    val inventory = Inventory()
                    // Only INAPP purchases are queried here; subscription purchases are not added
                    // to the inventory.
                    var r = queryPurchases(inventory, BillingClient.SkuType.INAPP)
                    if (r != BillingResponseCode.OK) {
                        // A non-OK code becomes an IabException, which the catch below turns into
                        // a failed listener call.
                        throw IabException(IabResult(r, "Error refreshing inventory"))
                    }
                    if (querySkuDetails) {
                        r = querySkuDetails(BillingClient.SkuType.INAPP, inventory, moreSkus, null)
                        if (r != BillingResponseCode.OK) {
                            throw IabException(IabResult(r, "Error refreshing inventory"))
                        }
                    }
                    // After dispose, or with no listener, the finished inventory is dropped
                    // silently.
                    if (!disposed && listener != null) {
                        withContext(Dispatchers.Main.immediate) {
                            listener.onIabInventoryFinished(result = IabResult(BillingResponseCode.OK, "Inventory refresh successful."), inventory = inventory)
                        }
                    }
                    inventory
                }
            } catch (ex: Exception) {
                // IabException keeps its own result; any other exception becomes ERROR with its
                // message.
                val result = if (ex is IabException) ex.result else IabResult(BillingResponseCode.ERROR, ex.message)
                if (!disposed && listener != null) {
                    withContext(Dispatchers.Main.immediate) {
                        listener.onIabInventoryFinished(result = result, inventory = null)
                    }
                }
            }
        }
    }

    /**
     * QuerySkuDetails
     */
    private suspend fun querySkuDetails(skuType: String, inv: Inventory, moreSkus: List<String>?, listener: SkuDetailsResponseListener?): Int {
        // Returns OK even when a chunk fails; failures are only logged and passed to the optional
        // listener.
        CrashLogger.instance.logIab(tag, "querySkuDetails")
        Logger.d("Querying SKU details.")
        // Marks this operation in progress; it is cleared on the empty path or after each chunk's
        // request.
        startAsyncOperation("querySkuDetails")
        val skuList = ArrayList<String>()
        // The SKUs queried are those of owned purchases plus any moreSkus not already listed. For
        // example, owned [a] with moreSkus [a, b] gives [a, b].
        skuList += inv.getAllPurchases().flatMap { info -> info.skus }

        moreSkus?.forEach { sku ->
            if (!skuList.contains(sku)) {
                skuList.add(sku)
            }
        }

        // Requests are split into chunks of at most 20, e.g. 45 SKUs become requests of 20, 20 and
        // 5.
        val packs = skuList.chunked(20)

        if (packs.isEmpty()) {
            Logger.d("queryPrices: nothing to do because there are no SKUs.")
            endAsyncOperation("querySkuDetails")
            return BillingResponseCode.OK
        }

        // Query the details in parts of at most 20 SKUs
        for (skuPartList in packs) {
            val skuDetailsParams = SkuDetailsParams.newBuilder()
                .setSkusList(skuPartList)
                .setType(skuType)
                .build()
            val billingClient1 = billingClient
            val billingResult = billingClient1.querySkuDetails(skuDetailsParams)
            endAsyncOperation("querySkuDetails")
            // Details from successful chunks are added to the inventory; failed chunks add
            // nothing.
            if (billingResult.billingResult.responseCode == BillingResponseCode.OK) {
                Logger.v("payment inv itemType $skuType skuPartList $skuPartList")
                Logger.v("payment inv2 $inv")
                billingResult.skuDetailsList!!.forEach { skuDetails ->
                    Logger.d("Got sku details: $skuDetails")
                    inv.addSkuDetails(skuDetails)
                }
            } else {
                Logger.d("getSku_details() failed: ${billingResult.billingResult.debugMessage}")
            }

            // The optional listener is called on the main thread once per chunk; the only call in
            // this file passes null.
            withContext(Dispatchers.Main.immediate) {
                listener?.onSkuDetailsResponse(billingResult.billingResult, billingResult.skuDetailsList)
            }
        }
        return BillingResponseCode.OK
    }

    /**
     * LaunchPurchaseFlow
     * @param act The activity to do the call.
     * @param sku The sku to purchase.
     * @param listener The listener to register for the purchase completed callback.
     */
    @MainThread
    fun launchPurchaseFlow(act: FragmentActivity, sku: SkuDetails, requestCode: Int, extraData: String?, listener: PurchaseListener?) {
        CrashLogger.instance.logIab(tag, "launchPurchaseFlow")
        Logger.v("launchPurchaseFlow sku:$sku, requestCode:$requestCode")
        launchPurchaseFlowInternal(act = act, productDetails = sku,
            itemType = BillingClient.SkuType.INAPP, requestCode = requestCode, extraData = extraData, listener = listener)
    }

    /**
     * LaunchSubscriptionPurchaseFlow
     */
    @MainThread
    fun launchSubscriptionPurchaseFlow(act: FragmentActivity, sku: SkuDetails, requestCode: Int,
                                        listener: PurchaseListener?) {
        // Same flow for subscriptions, which never carries extraData and fails with -1009 when
        // setup found subscriptions unsupported.
        CrashLogger.instance.logIab(tag, "launchSubscriptionPurchaseFlow")
        Logger.v("launchSubscriptionPurchaseFlow sku:$sku, requestCode:$requestCode")
        launchPurchaseFlowInternal(act = act, productDetails = sku,
                itemType = BillingClient.SkuType.SUBS, requestCode = requestCode, extraData = null, listener = listener)
    }

    /**
     * Checks disposed, setup and the single-operation rule in that order, each throwing on
     * failure. Billing failures instead go to the listener synchronously with a null purchase.
     */
    @MainThread
    private fun launchPurchaseFlowInternal(act: FragmentActivity, productDetails: SkuDetails, itemType: String, requestCode: Int,
                                            extraData: String?, listener: PurchaseListener?) {
        CrashLogger.instance.logIab(tag, "launchPurchaseFlow")
        Logger.v("launchPurchaseFlow sku:$productDetails, itemType:$itemType, requestCode:$requestCode, $listener")
        checkNotDisposed()
        checkSetupDone("launchPurchaseFlow")
        startAsyncOperation("launchPurchaseFlow")
        // Reported immediately with -1009 after ending the async operation, without contacting the
        // billing service.
        if (itemType == BillingClient.SkuType.SUBS && !subscriptionsSupported) {
            val result = IabResult(-1009, "Subscriptions are not available.")
            endAsyncOperation("launchPurchaseFlow")
            listener?.onIabPurchaseFinished(result, null)
            return
        }
        try {
            Logger.d("Constructing buy intent for $productDetails, item type: $itemType")

            val billingFlowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(productDetails)

            // Applied only when extraData is non-null.
            extraData?.let { billingFlowParams.setObfuscatedAccountId(extraData) }

            // launchBillingFlow only starts the UI; the actual purchase result arrives later in
            // onPurchasesUpdated.
            val code = billingClient.launchBillingFlow(act, billingFlowParams.build()).responseCode
            endAsyncOperation("launchPurchaseFlow")
            if (code != BillingResponseCode.OK) {
                Logger.w("Unable to buy item, Error response: ${ErrorCodes.format(code)}")
                val result = IabResult(code, "Unable to buy item")
                listener?.onIabPurchaseFinished(result, null)
                return
            }

            Logger.d("Launching buy intent for $productDetails. Request code: $requestCode")
            // The listener is stored only on success, so onPurchasesUpdated reports to the caller
            // of the last flow that started.
            purchaseListener = listener
        } catch (e: Exception) {
            Logger.w("Exception while launching purchase flow for sku $productDetails")
            endAsyncOperation("launchPurchaseFlow")
            // Any exception while building or launching the flow is reported to the listener as
            // -1001.
            val result = IabResult(-1001, "Exception while starting purchase flow")
            listener?.onIabPurchaseFinished(result, null)
        }
    }

}
