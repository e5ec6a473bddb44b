/*
 * Wraps the Play Billing client for one activity: startSetup builds the client and connects, and
 * onBillingSetupFinished checks subscription support and, when subscriptions are available, starts
 * loading owned subscriptions and their details for the InventoryListener. Purchases start through
 * launchPurchaseFlow or launchSubscriptionFlow, and their outcome arrives later in
 * onPurchasesUpdated, which acknowledges new purchases on an IO thread and reports each one to the
 * stored PurchaseListener on the main thread. The flags setupDone, disposed and asyncInProgress
 * are shared by all operations and are checked before work starts. startSetup must run before
 * anything that touches billingClient, and dispose ends the connection for good.
 */
package app.billing

import android.content.Context
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleCoroutineScope
import app.async.ExceptionHandlers
import app.core.CrashlyticsLogger
import app.base.BaseActivity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.acknowledgePurchase
import com.android.billingclient.api.consumePurchase
import com.android.billingclient.api.queryPurchasesAsync
import com.android.billingclient.api.querySkuDetails
import delegate.FragmentArgument
import de.tallator.bibflirt.ui.main.DejavuAdapter
import logging.AppLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import com.android.billingclient.api.AcknowledgePurchaseParams
import androidx.collection.SparseArrayCompat as StringMap
import androidx.collection.set
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Serves as both the purchases listener and the connection-state listener of the client built in
 * startSetup, so every callback from that client comes back to this object.
 */
class BillingHelper(ctx: BaseActivity, scope: LifecycleCoroutineScope) : PurchasesUpdatedListener, BillingClientStateListener {
    /**
     * Coroutines launched for acknowledgement and inventory loading run in this lifecycle scope
     * and are cancelled with it.
     */
    private val scope: CoroutineScope = scope

    /**
     * Holds the simple class name of the passed activity; it is the first argument of every crash
     * log call below.
     */
    private val tag = ctx::class.java.simpleName
    internal val TAG get() = tag

    /**
     * Nullable, but startSetup dereferences it with !!, so it must be non-null when setup starts.
     */
    private val context: Context? by FragmentArgument<Context>(ctx)

    /** Whether or not the Billing Helper has been set up  */
    private var setupDone = false

    /** Whether or not the Billing Helper has been disposed.  */
    internal var disposed = false

    /** Whether or not subscriptions are supported  */
    internal var subscriptionsSupported = false

    /** Is an asynchronous operation in progress? It is only safe to start a new async operation if
     * asyncInProgress is false. This is to prevent two operations from starting at the same time.  */
    private var asyncInProgress = false

    /** Name of the asynchronous operation in progress (if one is in progress)  */
    private var asyncOperation: String? = null

    /** play services  */
    private lateinit var billingClient: BillingClient
    /**
     * Set only by startSetup and read in onBillingSetupFinished; the connection that triggers that
     * callback is also opened in startSetup, so both are set before they are read.
     */
    private lateinit var skuList: List<String>
    private lateinit var inventoryFinishedListener: InventoryListener
    /**
     * Set only after launchBillingFlow succeeds and cleared by dispose; onPurchasesUpdated calls
     * it through ?., so results that arrive while it is null are dropped.
     */
    private var purchaseListener: PurchaseListener? = null

    init {
        AppLog.d("IAB helper created.")
    }

    /**
     * Listener that notifies when an inventory query operation completes.
     */
    interface InventoryListener {
        /** Called to notify that an inventory query operation completed.  */
        fun onQueryFinished(result: IabResult, inventory: Inventory?)
    }

    /**
     * Callback for when a purchase is finished.
     */
    interface PurchaseListener {
        /** Called to notify that an in-app purchase finished.  */
        fun onPurchaseFinished(result: IabResult, info: Purchase?)
    }

    /**
     * Calls endAsync(null) first, which skips the name-mismatch log, so the guard is cleared for
     * any response code, including errors.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, list: MutableList<Purchase>?) {
        CrashlyticsLogger.logIab(tag, "onPurchasesUpdated")
        AppLog.i("onPurchasesUpdated billingResult:$billingResult, purchases:$list")
        endAsync(null)
        when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.SERVICE_DISCONNECTED -> {
                connectToPlayBilling()
            }

            // Cancellation, an already owned item and the else branch are only logged; the
            // purchase listener is never called for them.
            BillingClient.BillingResponseCode.USER_CANCELED -> {
                AppLog.w("onPurchasesUpdated USER_CANCELED ${billingResult.debugMessage}")
            }

            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                AppLog.e("onPurchasesUpdated ITEM_ALREADY_OWNED ${billingResult.debugMessage}")
            }

            BillingClient.BillingResponseCode.OK -> {
                // Purchases are handled one after another on IO: an unacknowledged one is
                // acknowledged (suspending) and then reported, and an already acknowledged one is
                // reported directly. A failed acknowledgement is only logged, and the listener
                // still gets an OK result for that purchase.
                scope.launch(ExceptionHandlers.reportingHandler + Dispatchers.IO) {
                    AppLog.d("onPurchasesUpdated OK")
                    for (purchase in list!!) {
                        if (!purchase.isAcknowledged) {
                            AppLog.i("acknowledgePurchase start ${purchase.skus}")
                            val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
                            val acknowledgePurchaseResult = billingClient.acknowledgePurchase(acknowledgePurchaseParams)
                            AppLog.i("acknowledgePurchase end")
                            if (acknowledgePurchaseResult.responseCode != BillingClient.BillingResponseCode.OK) {
                                AppLog.e("Acknowledging failed: code:${acknowledgePurchaseResult.responseCode}, debug:${acknowledgePurchaseResult.debugMessage}")
                            }
                        }
                        // Main.immediate skips the redispatch when the caller is already on the
                        // main thread; the listener is expected to touch UI.
                        withContext(Dispatchers.Main.immediate) {
                            purchaseListener?.onPurchaseFinished(IabResult(BillingClient.BillingResponseCode.OK, "Success"), purchase)
                        }
                    }
                }
            }

            else -> {
                AppLog.e("onPurchasesUpdated error ${billingResult.responseCode} ${billingResult.debugMessage}")
            }
        }
    }

    /**
     * Returns early after dispose, so a late connection result cannot set setupDone or call the
     * listener again.
     */
    override fun onBillingSetupFinished(billingResult: BillingResult) {
        CrashlyticsLogger.logIab(tag, "onBillingSetupFinished")
        if (disposed) return
        when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                AppLog.d("onBillingSetupFinished successfully")
                val subscriptionsResult = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS)
                val subscriptionsAvailable = when (subscriptionsResult.responseCode) {
                    // A disconnect during the feature check starts a reconnect, and subscriptions
                    // are treated as unavailable for this round.
                    BillingClient.BillingResponseCode.SERVICE_DISCONNECTED -> {
                        connectToPlayBilling()
                        false
                    }

                    BillingClient.BillingResponseCode.OK -> true

                    else -> {
                        AppLog.e("isSubscriptionSupported() error: ${subscriptionsResult.debugMessage}")
                        false
                    }
                }
                // Either way setupDone becomes true, so consume and INAPP flows work. When
                // subscriptions are unavailable, subscriptionsSupported stays false, later
                // subscription flows end with code -1009, and the inventory listener gets
                // BILLING_UNAVAILABLE with a null inventory.
                when (subscriptionsAvailable) {
                    true -> {
                        AppLog.d("Subscriptions AVAILABLE.")
                        subscriptionsSupported = true
                        setupDone = true
                        // Passes the stored skuList, true and the stored listener to
                        // queryInventoryAsyncCoroutine on IO.
                        scope.launch(ExceptionHandlers.reportingHandler + Dispatchers.IO) {
                            queryInventoryAsyncCoroutine(skuList, true, inventoryFinishedListener)
                        }
                    }

                    else -> {
                        AppLog.d("Subscriptions NOT AVAILABLE.")
                        setupDone = true
                        inventoryFinishedListener.onQueryFinished(IabResult(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE, null), null)
                    }
                }
            }

            // Billing unavailable tells the listener with a null inventory. For this code and for
            // any other non-OK code setupDone stays false, so checkSetupDone throws on later
            // operations.
            BillingClient.BillingResponseCode.BILLING_UNAVAILABLE -> {
                AppLog.d(billingResult.debugMessage)
                inventoryFinishedListener.onQueryFinished(IabResult(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE, null), null)
            }

            else -> AppLog.d(billingResult.debugMessage)
        }
    }

    // Loads the owned subscriptions and their details into a new inventory.
    private suspend fun queryInventoryAsync(skuList: List<String>, inventoryFinishedListener: InventoryListener, queryAllDetails: Boolean) {
        // Both queries' return codes are ignored here; the listener always receives a result code
        // of OK, even if a query failed and the inventory stays partly empty.
        withContext(Dispatchers.IO) {
            val inventory = Inventory()
            // Purchases must be loaded first, because querySkuDetailsInternal adds every SKU
            // already in inventory.purchaseMap to the details request.
            queryPurchasesInternal(inventory, BillingClient.SkuType.SUBS)
            if (queryAllDetails) {
                querySkuDetailsInternal(BillingClient.SkuType.SUBS, inventory, skuList, null)
            }
            // The listeners fill views: they hear the result on the main thread.
            withContext(Dispatchers.Main.immediate) { inventoryFinishedListener.onQueryFinished(IabResult(BILLING_RESPONSE_RESULT_OK, null), inventory) }
        }
    }

    // Reconnects when the connection to the billing service is lost.
    override fun onBillingServiceDisconnected() {
        // Reconnects without telling any listener; connectToPlayBilling starts a connection only
        // if the client is not ready.
        CrashlyticsLogger.logIab(tag, "onBillingServiceDisconnected")
        AppLog.d("onBillingServiceDisconnected")
        connectToPlayBilling()
    }

    /**
     * Throws IllegalStateException once dispose has run.
     */
    fun checkNotDisposed() {
        check(!disposed) { "IabHelper was disposed of, so it cannot be used." }
    }

    /**
     * error() throws IllegalStateException; the message names the current async operation, which
     * may be null or empty.
     */
    fun checkSetupDone(operation: String) {
        if (!setupDone) {
            AppLog.e("Illegal state for operation ($operation): IAB helper is not set up. $asyncOperation in progress")
            error("IAB helper is not set up. Can't perform operation: $operation, $asyncOperation in progress")
        }
    }

    /**
     * Needs billingClient to be initialised by startSetup, otherwise the lateinit access throws.
     * startConnection later calls onBillingSetupFinished or onBillingServiceDisconnected on this
     * object.
     */
    fun connectToPlayBilling() {
        CrashlyticsLogger.logIab(tag, "connectToPlayBillingService")
        AppLog.d("connectToPlayBillingService")
        if (!billingClient.isReady) {
            billingClient.startConnection(this)
        }
    }

    /**
     * Runs both state checks on the caller's thread before switching to IO. A null purchase passes
     * the checks and then throws NullPointerException at the !!.
     */
    suspend fun consumeAsync(itemInfo: Purchase?): IabResult {
        CrashlyticsLogger.logIab(tag, "consumeAsync")
        AppLog.i("consumeAsync purchase:$itemInfo")
        checkNotDisposed()
        checkSetupDone("consume")
        return withContext(Dispatchers.IO) {
            ConsumeAsyncInternal(this@BillingHelper, itemInfo!!)()
        }
    }

    /**
     * An empty token returns -1007 without calling the client. Otherwise it suspends on
     * consumePurchase and maps OK to a success result, while any other client code is passed
     * through in the result.
     */
    internal suspend fun consumeInternal(itemInfo: Purchase): IabResult {
        CrashlyticsLogger.logIab(tag, "consume")
        AppLog.i("consume itemInfo:$itemInfo")
        checkNotDisposed()
        checkSetupDone("consume")
        val token = itemInfo.purchaseToken
        // The SKU list is rendered by toString, e.g. "[a, b]", and is used only in logs and
        // messages.
        val sku = itemInfo.skus.toString()
        if (token.isEmpty()) {
            AppLog.e("Can't consume $sku. No token.")
            return IabResult(IABHELPER_MISSING_TOKEN, "PurchaseInfo is missing token for sku: $sku $itemInfo")
        }
        AppLog.d("Consuming sku: $sku, token: $token")
        val consumeParams = ConsumeParams.newBuilder().setPurchaseToken(token).build()
        val consumeResponse = billingClient.consumePurchase(consumeParams).billingResult
        return if (consumeResponse.responseCode == BillingClient.BillingResponseCode.OK) {
            AppLog.d("Successfully consumed sku: $sku")
            IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku $sku")
        } else {
            AppLog.d("Error consuming sku $sku. ${consumeResponse.debugMessage}")
            IabResult(consumeResponse.responseCode, "Error consuming sku $sku")
        }
    }

    /**
     * Allows only one operation at a time: a second start throws IllegalStateException that names
     * both operations, and nothing is queued.
     */
    fun startAsync(operation: String) {
        if (asyncInProgress) error("Can't start async operation ($operation) because another async operation($asyncOperation) is in progress.")
        asyncOperation = operation
        asyncInProgress = true
        AppLog.d("Starting async operation: $operation")
    }

    /**
     * A null name ends whatever is running without a check. A mismatched name is only logged, and
     * the guard is cleared anyway. The name becomes "" rather than null.
     */
    fun endAsync(operation: String?) {
        if (asyncOperation != operation && operation != null) AppLog.e("Ending async operation: $asyncOperation, but want to end $operation.")
        AppLog.d("Ending async operation: $asyncOperation")
        asyncOperation = ""
        asyncInProgress = false
    }

    /**
     * Starts a one-time product purchase; RC_REQUEST is only logged.
     */
    fun launchPurchaseFlow(act: FragmentActivity, sku: SkuDetails?, listener: PurchaseListener?) {
        CrashlyticsLogger.logIab(tag, "launchPurchaseFlow")
        AppLog.i("launchPurchaseFlow sku:$sku, requestCode:$RC_REQUEST")
        startPurchaseFlow(act, sku, BillingClient.SkuType.INAPP, listener)
    }

    fun launchSubscriptionFlow(act: FragmentActivity, sku: SkuDetails?, listener: PurchaseListener?) {
        CrashlyticsLogger.logIab(tag, "launchSubscriptionPurchaseFlow")
        AppLog.i("launchSubscriptionPurchaseFlow sku:$sku, requestCode:$RC_REQUEST")

        startPurchaseFlow(act, sku, BillingClient.SkuType.SUBS, listener)
    }

    /**
     * The state checks and startAsync run outside the try, so their exceptions reach the caller.
     * After startAsync, every path calls endAsync exactly once.
     */
    private fun startPurchaseFlow(act: FragmentActivity, sku: SkuDetails?, itemType: String, listener: PurchaseListener?) {
        CrashlyticsLogger.logIab(tag, "launchPurchaseFlow")
        AppLog.i("launchPurchaseFlow sku:$sku, itemType:$itemType, requestCode:$RC_REQUEST, $listener")
        checkNotDisposed()
        checkSetupDone("launchPurchaseFlow")
        startAsync("launchPurchaseFlow")
        // The guard is ended before the listener hears the failure, so the listener may start
        // another flow right away.
        if (itemType == BillingClient.SkuType.SUBS && !subscriptionsSupported) {
            val r = IabResult(IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE, "Subscriptions are not available.")
            endAsync("launchPurchaseFlow")
            listener?.onPurchaseFinished(r, null)
            return
        }
        try {
            AppLog.d("Constructing buy intent for $sku, item type: $itemType")
            // A null sku throws inside the try and is reported as IABHELPER_REMOTE_EXCEPTION
            // through the catch below.
            val purchaseParams = BillingFlowParams.newBuilder().setSkuDetails(sku!!).build()
            // This returns once the purchase screen is launched; the purchase outcome comes later
            // in onPurchasesUpdated, so the guard covers only the launch itself.
            val purchaseResult = billingClient.launchBillingFlow(act, purchaseParams)
            endAsync("launchPurchaseFlow")
            if (purchaseResult.responseCode != BillingClient.BillingResponseCode.OK) {
                AppLog.e("Unable to buy item, Error response: ${describe(purchaseResult.responseCode)}")
                listener?.onPurchaseFinished(IabResult(purchaseResult.responseCode, "Unable to buy item"), null)
                return
            }
            AppLog.d("Launching buy intent for $sku. Request code: $RC_REQUEST")
            // Stored only on a successful launch, replacing any earlier listener;
            // onPurchasesUpdated reports to it.
            purchaseListener = listener
        } catch (e: Exception) {
            AppLog.e("Exception while launching purchase flow for sku $sku")
            endAsync("launchPurchaseFlow")
            listener?.onPurchaseFinished(IabResult(IABHELPER_REMOTE_EXCEPTION, "Exception while starting purchase flow"), null)
        }
    }

    /**
     * Disposes of the helper. It can't be used afterwards.
     */
    fun dispose() {
        // Requires billingClient to be initialised. Afterwards checkNotDisposed throws and
        // onBillingSetupFinished ignores results; there is no way back to a usable state.
        CrashlyticsLogger.logIab(tag, "dispose")
        AppLog.d("Disposing.")
        billingClient.endConnection()
        setupDone = false
        disposed = true
        purchaseListener = null
    }

    /**
     * Starts the setup process. The connection is set up asynchronously; the given listener is
     * called once the setup has finished, not while startSetup is running.
     */
    fun startSetup(skuList: List<String>, inventoryFinishedListener: InventoryListener) {
        // skuList and the listener are stored before the checks run, so a call that then throws
        // still replaces them.
        CrashlyticsLogger.logIab(tag, "startSetup")
        this.skuList = skuList
        this.inventoryFinishedListener = inventoryFinishedListener

        checkNotDisposed()
        // setupDone is set only in onBillingSetupFinished, so this check rejects a second call
        // only after an earlier connection has finished.
        check(!setupDone) { "IAB helper is already set up." }
        AppLog.d("Starting in-app billing setup.")

        // Connection to google play services to check in-app billing support
        billingClient = BillingClient.newBuilder(context!!).setListener(this).enablePendingPurchases().build()
        connectToPlayBilling()
    }

    /**
     * Owned SKUs come first, deduplicated through the set, then each new entry of moreSkus,
     * keeping order: owned {a} with moreSkus [a, b] gives [a, b]. An empty list ends the guard and
     * returns OK without a query. startAsync throws if another operation, such as a purchase
     * launch, is still in progress.
     */
    suspend fun querySkuDetailsInternal(itemType: String, inv: Inventory, moreSkus: List<String>?, listener: DejavuAdapter?): Int {
        CrashlyticsLogger.logIab(tag, "querySkuDetails")
        AppLog.d("Querying SKU details.")
        startAsync("querySkuDetails")
        val skuArrayList = buildSet<String> {
            inv.purchaseMap.values.forEach { value -> addAll(value.skus) }
        }.toMutableList()
        moreSkus?.forEach { if (!skuArrayList.contains(it)) skuArrayList.add(it) }
        if (skuArrayList.size == 0) {
            AppLog.d("queryPrices: nothing to do because there are no SKUs.")
            endAsync("querySkuDetails")
            return BILLING_RESPONSE_RESULT_OK
        }
        // Split the sku list in blocks of no more than 20 elements.
        val i = skuArrayList.iterator()
        while (i.hasNext()) {
            val skuPartList = ArrayList<String>()
            // 0..19 gives 20 slots per query, so 45 SKUs become queries of 20, 20 and 5.
            for (j in 0..19) {
                if (!i.hasNext()) break
                skuPartList.add(i.next())
            }

            val skuDetailsParams = SkuDetailsParams.newBuilder().setSkusList(skuPartList).setType(itemType).build()
            val skuDetailsResult = billingClient.querySkuDetails(skuDetailsParams)
            // endAsync runs after each chunk's query; the return value is OK even if a chunk
            // fails.
            endAsync("querySkuDetails")
            if (skuDetailsResult.billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                AppLog.i("payment inv itemType $itemType skuPartList $skuPartList")
                AppLog.i("payment inv2 $inv")
                val response = skuDetailsResult.skuDetailsList!!
                for (skuDetails in response) {
                    AppLog.d("Got sku details: $skuDetails")
                    // Details are keyed by SKU, so a later chunk overwrites an entry with the same
                    // SKU.
                    inv.skuMap[skuDetails.sku] = skuDetails
                }
            } else {
                AppLog.d("getSku_details() failed: ${skuDetailsResult.billingResult.debugMessage}")
            }
            // The adapter is called once per chunk on the main thread with that chunk's raw
            // result, including failures.
            withContext(Dispatchers.Main.immediate) {
                listener?.onSkuDetailsResponse(skuDetailsResult.billingResult, skuDetailsResult.skuDetailsList)
            }
        }
        return BILLING_RESPONSE_RESULT_OK
    }

    /**
     * On a non-OK code the client's code is returned and the inventory is left untouched.
     */
    internal suspend fun queryPurchasesInternal(inventory: Inventory, itemType: String): Int {
        CrashlyticsLogger.logIab(tag, "queryPurchases")
        AppLog.d("Querying owned items, item type: $itemType")
        AppLog.d("Package name: ${context?.packageName}")

        val queryPurchasesParams = QueryPurchasesParams.newBuilder().setProductType(itemType).build()
        val response = billingClient.queryPurchasesAsync(queryPurchasesParams)
        val responseCode = response.billingResult.responseCode
        AppLog.d("Owned items response: $responseCode")
        if (responseCode != BillingClient.BillingResponseCode.OK) {
            AppLog.e("getPurchases() failed: ${describe(responseCode)}")
            return responseCode
        }

        // Record every owned purchase in the inventory.
        val listPurchases = response.purchasesList
        listPurchases.forEach { purchase ->
            AppLog.d("Sku is owned: ${purchase.skus}")
            // A purchase with an empty token is only logged and is still recorded below.
            if (purchase.purchaseToken.isEmpty()) {
                AppLog.w("BUG: empty/null token!")
                AppLog.d("Purchase data: $purchase")
            }
            // A purchase covering several SKUs is stored under each of them; a later purchase with
            // the same SKU replaces the earlier entry.
            purchase.skus.forEach { sku -> inventory.purchaseMap[sku] = purchase }
        }
        return BILLING_RESPONSE_RESULT_OK
    }

    companion object {

        /** The request code used to launch purchase flow  */
        private const val RC_REQUEST = 57530

        private const val IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE = -1009
        private const val IABHELPER_MISSING_TOKEN = -1007

        /**
         * Maps result codes to readable names for describe. The capacity of 18 matches the 18
         * entries put in below.
         */
        private val sResponseCodes: StringMap<String> = StringMap<String>(18).apply {
            this[-1011] = "Already disposed"
            this[-1009] = "Subscriptions not available"
            this[-1008] = "Unknown error"
            this[-1007] = "Missing token"
            this[-1002] = "Bad response received"
            this[-1001] = "Remote exception during initialization"
            this[-3] = "SERVICE_TIMEOUT"
            this[BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED] = "FEATURE_NOT_SUPPORTED"
            this[BillingClient.BillingResponseCode.SERVICE_DISCONNECTED] = "SERVICE_DISCONNECTED"
            this[BillingClient.BillingResponseCode.OK] = "OK"
            this[BillingClient.BillingResponseCode.USER_CANCELED] = "USER_CANCELED"
            this[BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE] = "SERVICE_UNAVAILABLE"
            this[BillingClient.BillingResponseCode.BILLING_UNAVAILABLE] = "BILLING_UNAVAILABLE"
            this[BillingClient.BillingResponseCode.ITEM_UNAVAILABLE] = "ITEM_UNAVAILABLE"
            this[BillingClient.BillingResponseCode.DEVELOPER_ERROR] = "DEVELOPER_ERROR"
            this[BillingClient.BillingResponseCode.ERROR] = "ERROR"
            this[BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED] = "ITEM_ALREADY_OWNED"
            this[BillingClient.BillingResponseCode.ITEM_NOT_OWNED] = "ITEM_NOT_OWNED"
        }

        /**
         * Looks the code up in the table, e.g. describe(-1007) gives "-1007:Missing token", and a
         * code not in the table gives "<code>:Unknown".
         */
        fun describe(code: Int): String {
            val err: String = sResponseCodes[code] ?: "Unknown"
            return "$code:$err"
        }
    }
}

/**
 * These file-level constants are visible across the module; startPurchaseFlow uses
 * IABHELPER_REMOTE_EXCEPTION when launching throws.
 */
internal const val BILLING_RESPONSE_RESULT_OK = BillingClient.BillingResponseCode.OK
internal const val IABHELPER_REMOTE_EXCEPTION = -1001
internal const val IABHELPER_BAD_RESPONSE = -1002
internal const val ITEM_TYPE_INAPP = BillingClient.SkuType.INAPP
internal const val ITEM_TYPE_SUBS = BillingClient.SkuType.SUBS
