/*
 * Wraps the Play Billing client for in-app products and subscriptions, and reports results through
 * the three listener interfaces declared at the end. Setup starts with the public
 * queryInventoryAsync, which builds the client and connects. onBillingSetupFinished then checks
 * subscription support, marks setup done and runs the first inventory query on an IO coroutine.
 * Purchases, consumption and inventory queries require setup done and not disposed, and the
 * asyncInProgress/asyncOperation pair lets only one tracked operation run at a time. Purchase
 * results arrive in onPurchasesUpdated, which acknowledges completed purchases and hands each one
 * to the listener saved by the last successful purchase flow launch.
 */
package de.tallator.bibflirt.iab

import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.RemoteException

import androidx.fragment.app.FragmentActivity

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import com.android.billingclient.api.SkuDetailsResult
import com.android.billingclient.api.acknowledgePurchase
import com.android.billingclient.api.querySkuDetails

import de.tallator.bibflirt.utils.CoroutineUtils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONException

import timber.log.Timber

import java.util.ArrayList

/**
 * Acts as both the purchase listener and the connection-state listener of the billing client it
 * builds, so purchase updates and setup or disconnect events all come back into this instance.
 */
class IabHelper
constructor(ctx: Context) : PurchasesUpdatedListener, BillingClientStateListener {
    // Set true only after a successful billing setup and cleared by dispose. checkSetupDone guards
    // consume, purchase flows and inventory queries with it, while the public queryInventoryAsync
    // refuses to run once it is true.
    private var setupDone: Boolean = false
    // Once true, checkNotDisposed throws and onBillingSetupFinished ignores late callbacks;
    // nothing resets it.
    private var disposed: Boolean = false
    // Becomes true only when the feature check in onBillingSetupFinished returns OK and is never
    // set back to false; queryInventory and the subscription purchase flow read it.
    var subscriptionsSupported: Boolean = false
        private set
    // Together with asyncOperation this forms a single-slot lock: startAsyncOperation throws while
    // it is true, and endAsyncOperation clears it without checking who holds it.
    private var asyncInProgress: Boolean = false

    // Name of the operation holding the slot, used only in log and error messages;
    // endAsyncOperation sets it to an empty string rather than null.
    private var asyncOperation: String? = null
    // Assigned only by the public queryInventoryAsync, so that must run before any other method
    // touches the client, or the lateinit access throws.
    private lateinit var billingClient: BillingClient

    // skuList and inventoryFinishedListener are stored by the public queryInventoryAsync and read
    // later by onBillingSetupFinished for the first inventory query.
    private lateinit var skuList: List<String>
    private lateinit var inventoryFinishedListener: QueryInventoryFinishedListener

    // Set only after launchBillingFlow returns OK and cleared by dispose; onPurchasesUpdated
    // reports each completed purchase to it.
    private var purchaseListener: PurchaseFinishedListener? = null
    // Holds the application context rather than the one passed in, and is nulled by dispose, after
    // which building a client fails on the !! in queryInventoryAsync.
    private var context: Context? = null

    init {
        this.context = ctx.applicationContext
        logDebug("IAB helper created.")
    }

    // Called by the billing client for each purchase update. endAsyncOperation with no name
    // releases the async slot whatever operation holds it.
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        Timber.d("onPurchasesUpdated billingResult:$billingResult, purchases:$purchases")
        endAsyncOperation()
        when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                // On OK the purchases are handled on an IO coroutine, so the suspending
                // acknowledgePurchase runs off the calling thread; listener calls are switched
                // back to Main.
                GlobalScope.launch(CoroutineUtils.launchContext + Dispatchers.IO) {
                    Timber.d("onPurchasesUpdated OK")
                    // The !! assumes an OK result always carries a list. Purchases not in
                    // PURCHASED state, such as pending ones, are skipped and never reach the
                    // listener.
                    for (purchase in purchases!!) {
                        if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) {
                            Timber.d("purchase not completed ${purchase.sku}, state:${purchase.purchaseState}")
                            continue
                        }
                        // Unacknowledged purchases are acknowledged first. A failed
                        // acknowledgement is only logged, and the listener is still told the
                        // purchase succeeded.
                        if (!purchase.isAcknowledged) {
                            Timber.d("acknowledgePurchase start ${purchase.sku}")
                            val params = AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchase.purchaseToken)
                            val result = billingClient.acknowledgePurchase(params.build())
                            Timber.d("acknowledgePurchase end")
                            if (result.responseCode != BillingClient.BillingResponseCode.OK) {
                                Timber.w("Acknowledging failed: code:${result.responseCode}, debug:${result.debugMessage}")
                            }
                        }
                        // purchaseListener is read at call time, so after a dispose in between
                        // nobody is notified.
                        withContext(Dispatchers.Main) {
                            purchaseListener?.onIabPurchaseFinished(iabResult(IABHELPER_SUCCESS, "Success"), purchase)
                        }
                    }
                }
            }
            // ITEM_ALREADY_OWNED and other error codes are only logged, and purchaseListener is
            // not called for them; a code of -1 instead triggers a reconnection attempt.
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> Timber.w("onPurchasesUpdated ITEM_ALREADY_OWNED " + billingResult.debugMessage)
            -1 -> connectToPlayBillingService()
            else -> Timber.w("onPurchasesUpdated error " + billingResult.responseCode + " " + billingResult.debugMessage)
        }
    }

    // Completes the setup begun by the public queryInventoryAsync. Only an OK result marks setup
    // done; BILLING_UNAVAILABLE and other codes are logged and leave the helper unset, so later
    // checked calls throw.
    override fun onBillingSetupFinished(billingResult: BillingResult) {
        if (disposed) {
            return
        }
        when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.BILLING_UNAVAILABLE ->
                    Timber.d(billingResult.debugMessage)
            BillingClient.BillingResponseCode.OK -> {
                Timber.d("onBillingSetupFinished successfully")
                // The local variable shadows the property, which is only written below when the
                // feature check returns OK. A -1 result starts a reconnect, but setup still
                // completes with subscriptions treated as unsupported.
                val subscriptionCheckResult = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS)
                var subscriptionsSupported = false
                when (subscriptionCheckResult.responseCode) {
                    BillingClient.BillingResponseCode.OK -> subscriptionsSupported = true
                    -1 -> {
                        connectToPlayBillingService()
                    }
                    else -> Timber.w("isSubscriptionSupported() error: " + subscriptionCheckResult.debugMessage)
                }
                if (subscriptionsSupported) {
                    logDebug("Subscriptions AVAILABLE.")
                    this.subscriptionsSupported = true
                } else {
                    logDebug("Subscriptions NOT AVAILABLE.")
                }

                // setupDone must be true before the query starts, because queryInventory calls
                // checkSetupDone. Example: with skuList [a, b] given to the public
                // queryInventoryAsync, owned items plus the details for a and b are loaded and
                // reported to the stored listener.
                setupDone = true
                GlobalScope.launch(CoroutineUtils.launchContext + Dispatchers.IO) {
                    queryInventoryAsync(true, skuList, inventoryFinishedListener)
                }

            }
            else -> {
                Timber.d(billingResult.debugMessage)
            }
        }
    }

    // Reconnects right away; connectToPlayBillingService does nothing when the client already
    // reports ready.
    override fun onBillingServiceDisconnected() {
        Timber.d("onBillingServiceDisconnected")
        connectToPlayBillingService()
    }

    /** Asserts that the class is not disposed of.  */
    @Throws(IllegalStateException::class)
    private fun checkNotDisposed() {
        if (disposed) {
            throw IllegalStateException("IabHelper was disposed of, so it cannot be used.")
        }
    }

    /** Asserts that we are set up.  */
    @Throws(IllegalStateException::class)
    private fun checkSetupDone(operation: String) {
        if (!setupDone) {
            logError("Illegal state for operation ($operation): IAB helper is not set up.")
            throw IllegalStateException("IAB helper is not set up. Can't perform operation: $operation")
        }
    }

    /** Starts consuming [itemInfo]; the billing client reports the outcome to a [ConsumeResponseHandler]. */
    @Throws(IabException::class)
    internal fun consume(itemInfo: Purchase) {
        Timber.d("consume itemInfo:$itemInfo")
        checkNotDisposed()
        checkSetupDone("consume")
        val token = itemInfo.purchaseToken
        val sku = itemInfo.sku
        // An empty token stops the call with IABHELPER_MISSING_TOKEN before anything is sent to
        // the billing client. Unlike consumeAsync, this path does not take the async slot.
        if (token.isEmpty()) {
            logError("Can't consume $sku. No token.")
            throw IabException(IABHELPER_MISSING_TOKEN, "PurchaseInfo is missing token for sku: $sku $itemInfo")
        }
        logDebug("Consuming sku: $sku, token: $token")
        val params = ConsumeParams.newBuilder().setPurchaseToken(token).build()
        billingClient.consumeAsync(params, ConsumeResponseHandler(this, sku))
    }

    /**
     * Same as [consume] but
     * allows specification of a listener that will be called when the consume operation
     * finishes.
     *
     * @param purchase The PurchaseInfo that represents the item to consume.
     * @param listener The listener to notify when the consumption operation finishes.
     */
    fun consumeAsync(purchase: Purchase, listener: ConsumeFinishedListener?) {
        Timber.d("consumeAsync purchase:$purchase, listener:$listener")
        checkNotDisposed()
        checkSetupDone("consume")
        Timber.d("consumeAsyncInternal purchase:$purchase, singleListener:$listener")
        // The handler is bound to the calling thread's looper, so the caller must run on a thread
        // with a Looper or the !! throws; ConsumeTask receives it together with this helper.
        val handler = Handler(Looper.myLooper()!!)
        // Taking the slot here makes a second consumeAsync or a purchase flow throw until
        // something calls endAsyncOperation.
        startAsyncOperation("consume")
        Thread(ConsumeTask(
                this,
                purchase,
                listener,
                handler)).start()
    }

    // Starts a connection only when the client is not ready and returns whether it did; the
    // outcome arrives later in onBillingSetupFinished. Every caller here ignores the return value.
    private fun connectToPlayBillingService(): Boolean {
        Timber.d("connectToPlayBillingService")
        if (!billingClient.isReady) {
            billingClient.startConnection(this)
            return true
        }

        return false
    }

    // Ends the client connection and drops the context and purchase listener, after which every
    // checked method throws. Calling it before the public queryInventoryAsync fails on the
    // lateinit client.
    fun dispose() {
        logDebug("Disposing.")
        billingClient.endConnection()

        setupDone = false
        disposed = true
        context = null
        purchaseListener = null
    }

    // Throws instead of waiting when the slot is taken, so each start needs a matching
    // endAsyncOperation on every exit path.
    private fun startAsyncOperation(operation: String) {
        if (asyncInProgress) {
            throw IllegalStateException("Can't start async operation ($operation) because another async operation($asyncOperation) is in progress.")
        }
        asyncOperation = operation
        asyncInProgress = true
        logDebug("Starting async operation: $operation")
    }

    // Passing a name only enables the mismatch warning; the slot is released either way, and with
    // null no comparison is made.
    private fun endAsyncOperation(operation: String? = null) {
        if (asyncOperation != operation && operation != null) {
            Timber.w("Ending async operation: $asyncOperation, but want to end $operation.")
        }
        logDebug("Ending async operation: $asyncOperation")
        asyncOperation = ""
        asyncInProgress = false
    }

    fun launchPurchaseFlow(
            act: FragmentActivity,
            sku: SkuDetails,
            requestCode: Int,
            extraData: String?,
            listener: PurchaseFinishedListener?
    ) {
        Timber.d("launchPurchaseFlow sku:$sku, requestCode:$requestCode")

        launchPurchaseFlowInternal(act, sku, ITEM_TYPE_INAPP, requestCode, extraData , listener)
    }

    // Same as launchPurchaseFlow for the subscription item type, but never sets an account id.
    fun launchSubscriptionPurchaseFlow(
            act: FragmentActivity,
            sku: SkuDetails,
            requestCode: Int,
            extraData: String?,
            listener: PurchaseFinishedListener?
    ) {
        Timber.d("launchSubscriptionPurchaseFlow sku:$sku, requestCode:$requestCode")

        launchPurchaseFlowInternal(act, sku, ITEM_TYPE_SUBS, requestCode, null, listener)
    }

    private fun launchPurchaseFlowInternal(
            act: FragmentActivity,
            sku: SkuDetails, itemType: String,
            requestCode: Int,
            extraData: String?,
            listener: PurchaseFinishedListener?
    ) {
        Timber.d("launchPurchaseFlow sku:$sku, itemType:$itemType, requestCode:$requestCode, $listener")
        checkNotDisposed()
        checkSetupDone("launchPurchaseFlow")
        // The slot is taken before the subscription check and released on each of the three exit
        // paths below.
        startAsyncOperation("launchPurchaseFlow")
        // Without subscription support the listener gets IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE and
        // no billing flow starts.
        if (itemType == ITEM_TYPE_SUBS && !subscriptionsSupported) {
            val r = iabResult(
                    IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE,
                    "Subscriptions are not available.")
            endAsyncOperation("launchPurchaseFlow")
            listener?.onIabPurchaseFinished(r, null)
            return
        }
        try {
            logDebug("Constructing buy intent for $sku, item type: $itemType")
            val purchaseParams = BillingFlowParams.newBuilder()
                    .apply {
                        setSkuDetails(sku)
                        extraData?.let { setObfuscatedAccountId(it) }
                    }
                    .build()
            // launchBillingFlow only starts the purchase UI, and the outcome arrives later through
            // onPurchasesUpdated. That is why the slot is released at once and the listener is
            // stored instead of called.
            val result = billingClient.launchBillingFlow(act, purchaseParams)
            val response = result.responseCode
            endAsyncOperation("launchPurchaseFlow")
            // A non-OK code goes to the listener unchanged. For example, 7 is logged with the
            // description 7:Item Already Owned.
            if (response != BILLING_RESPONSE_RESULT_OK) {
                logError( "Unable to buy item, Error response: " + getResponseDescription(response))
                val r = iabResult(
                        response,
                        "Unable to buy item")
                listener?.onIabPurchaseFinished(r, null)
                return
            }
            logDebug("Launching buy intent for $sku. Request code: $requestCode")
            // Stored only on success and replaces any earlier listener, so the most recently
            // launched flow receives all later purchase updates.
            purchaseListener = listener

        } catch (e: Exception) {
            // Any exception while building or launching the flow is reported to the listener as
            // IABHELPER_REMOTE_EXCEPTION.
            logError( "Exception while launching purchase flow for sku " + sku)
            endAsyncOperation("launchPurchaseFlow")
            val r = iabResult(
                    IABHELPER_REMOTE_EXCEPTION,
                    "Exception while starting purchase flow")
            listener?.onIabPurchaseFinished(r, null)
        }

    }



    private fun logDebug(msg: String) {
        Timber.d(msg)
    }

    private fun logError(msg: String) {
        // Logs at warning level with a fixed prefix and never throws.
        Timber.w("In-app billing error: %s", msg)
    }

    // Starts setup despite its name. It stores the SKUs and listener for the inventory query that
    // onBillingSetupFinished runs once connected, then builds the client with pending purchases
    // enabled and this object as listener. A call after setup is done throws.
    fun queryInventoryAsync(skuList: List<String>, listener: QueryInventoryFinishedListener) {
        this.skuList = skuList
        this.inventoryFinishedListener = listener
        checkNotDisposed()
        if (setupDone) {
            throw IllegalStateException("IAB helper is already set up.")
        }

        logDebug( "Starting in-app billing setup.")

        billingClient = BillingClient.newBuilder(context!!)
                .enablePendingPurchases()
                .setListener(this)
                .build()
        connectToPlayBillingService()
    }

    // Only failures are reported here; a successful query notifies the listener itself.
    private suspend fun queryInventoryAsync(querySkuDetails: Boolean, moreSkus: List<String>?, listener: QueryInventoryFinishedListener?) {
        withContext(Dispatchers.IO) {
            // The SDK check guards String.join, which needs API level 26.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (moreSkus != null) {
                    Timber.d("testpp queryInventoryAsync %s", String.join(", ", moreSkus))
                }
            }
            checkNotDisposed()
            checkSetupDone("queryInventory")
            // inv stays null, so a failed query reaches the listener with a null inventory.
            val inv: Inventory? = null
            try {
                queryInventory(querySkuDetails, moreSkus, listener)
            } catch (e: Exception) {
                // An IabException keeps its own result, and any other exception becomes ERROR with
                // its message. The listener is skipped if the helper was disposed meanwhile.
                val result = if (e is IabException) e.result else iabResult(BillingClient.BillingResponseCode.ERROR, e.message)
                val invF = inv
                if (!disposed && listener != null) {
                    withContext(Dispatchers.Main) {
                        listener.onQueryInventoryFinished(result, invF)
                    }
                }
            }
        }
    }

    // Builds a fresh Inventory on IO from owned in-app items and optionally their details, then
    // owned subscriptions and their details when supported. The first non-OK step throws
    // IabException with that code. On success the listener is called on Main before the inventory
    // is returned.
    suspend fun queryInventory(querySkuDetails: Boolean, moreItemSkus: List<String>?, listener: QueryInventoryFinishedListener?): Inventory =
            withContext(Dispatchers.IO) {
                Timber.d("queryInventory($querySkuDetails, $moreItemSkus, $listener)")
                checkNotDisposed()
                checkSetupDone("queryInventory")
                try {
                    val inv = Inventory()
                    var r = queryOwnedItems(inv, ITEM_TYPE_INAPP)
                    if (r != BILLING_RESPONSE_RESULT_OK) {
                        throw IabException(r, "Error refreshing inventory (querying owned items).")
                    }

                    if (querySkuDetails) {
                        // Details are requested for the owned SKUs plus moreItemSkus. With a null
                        // listener, per-part outcomes are not reported and only the inventory is
                        // filled.
                        r = querySkuDetails(ITEM_TYPE_INAPP, inv, moreItemSkus, null)
                        if (r != BILLING_RESPONSE_RESULT_OK) {
                            throw IabException(r, "Error refreshing inventory (querying prices of items).")
                        }
                    }

                    // if subscriptions are supported, then also query for subscriptions
                    if (subscriptionsSupported) {
                        r = queryOwnedItems(inv, ITEM_TYPE_SUBS)
                        if (r != BILLING_RESPONSE_RESULT_OK) {
                            throw IabException(r, "Error refreshing inventory (querying owned subscriptions).")
                        }

                        if (querySkuDetails) {
                            // At this point inv.purchaseMap holds both owned in-app items and
                            // subscriptions, and all of its keys plus moreItemSkus are requested
                            // with the subscription type.
                            r = querySkuDetails(ITEM_TYPE_SUBS, inv, moreItemSkus, null)
                            if (r != BILLING_RESPONSE_RESULT_OK) {
                                throw IabException(r, "Error refreshing inventory (querying prices of subscriptions).")
                            }
                        }
                    }

                    withContext(Dispatchers.Main) {
                        // Listener exceptions are logged here so they do not escape as a query
                        // failure, which the private queryInventoryAsync would then report to the
                        // same listener again.
                        try {
                            Timber.d("onQueryInventoryFinished(OK, " + inv + ")")
                            listener?.onQueryInventoryFinished(iabResult(IABHELPER_SUCCESS, null), inv)
                        } catch (e: Exception) {
                            Timber.e(e)
                        }
                    }
                    inv
                } catch (e: RemoteException) {
                    Timber.e(e)
                    throw IabException(
                            IABHELPER_REMOTE_EXCEPTION,
                            "Remote exception while refreshing inventory."
                    )
                } catch (e: JSONException) {
                    Timber.e(e)
                    throw IabException(
                            IABHELPER_BAD_RESPONSE,
                            "Error parsing JSON response while refreshing inventory.",
                            e)
                } catch (e: NullPointerException) {
                    Timber.e(e)
                    throw IabException(
                            IABHELPER_UNKNOWN_ERROR,
                            "Error loading Google In app billing.",
                            e)
                }
            }


    // Requests details for the union of owned SKUs and moreSkus while holding the async slot, and
    // adds each returned detail to inv.skuMap under its SKU. It returns OK whenever it gets past
    // the empty check, and the code of each part reaches only the listener.
    private suspend fun querySkuDetails(
            itemType: String, inv: Inventory, moreSkus: List<String>?, listener: SkuDetailsResponseListener?): Int {
        logDebug("Querying SKU details.")
        startAsyncOperation("querySkuDetails")
        val skuList = ArrayList<String>()
        skuList.addAll(inv.purchaseMap.keys)
        // temp keeps order, with owned SKUs first and then each extra SKU not already present, so
        // duplicates are requested once.
        val temp = ArrayList(skuList)
        moreSkus?.forEach {
            if (!temp.contains(it)) {
                temp.add(it)
            }
        }
        // With no SKUs the slot is released and OK is returned without calling the client.
        if (temp.size == 0) {
            logDebug("queryPrices: nothing to do because there are no SKUs.")
            endAsyncOperation("querySkuDetails")
            return BILLING_RESPONSE_RESULT_OK
        }
        // The SKU details are requested in parts of at most SKU_MAX_NUM_ITEMS entries.
        val partList = ArrayList<ArrayList<String>>()
        // Example: 45 SKUs give n = 2 and mod = 5, so the parts cover indexes 0 to 19, 20 to 39
        // and 40 to 44. 40 SKUs give two full parts and no remainder.
        val n = temp.size / SKU_MAX_NUM_ITEMS
        val mod = temp.size % SKU_MAX_NUM_ITEMS
        for (i in 0 until n) {
            val e = temp.subList(i * SKU_MAX_NUM_ITEMS, i * SKU_MAX_NUM_ITEMS + SKU_MAX_NUM_ITEMS)
            val e1 = ArrayList(e)
            partList.add(e1)
        }
        if (mod != 0) {
            val e2 = temp.subList(n * SKU_MAX_NUM_ITEMS, n * SKU_MAX_NUM_ITEMS + mod)
            val e3 = ArrayList(e2)
            partList.add(e3)
        }

        partList.forEach { skuPartList ->
            val skuList = ArrayList(skuPartList)

            val params = SkuDetailsParams.newBuilder()
                    .setSkusList(skuList)
                    .setType(itemType)
            val skuDetailsResult: SkuDetailsResult = billingClient.querySkuDetails(params.build())


            // The slot is released after the first part's reply, and later parts end an already
            // released slot, which only logs.
            endAsyncOperation("querySkuDetails")
            val response = skuDetailsResult.billingResult.responseCode

            if (response == BILLING_RESPONSE_RESULT_OK) {
                Timber.d("payment inv itemType $itemType skuPartList $skuPartList")
                Timber.d("payment inv2 $inv")
                // The !! assumes an OK response carries a list. A SKU returned again replaces its
                // earlier entry.
                for (detail in skuDetailsResult.skuDetailsList!!) {
                    logDebug("Got sku details: $detail")
                    inv.skuMap.put(detail.sku, detail)
                }
                listener?.let {
                    withContext(Dispatchers.Main) {
                        it.onSkuDetailsResponse(skuDetailsResult.billingResult, skuDetailsResult.skuDetailsList)
                    }
                }
            } else {
                logDebug("getSku_details() failed: " + skuDetailsResult.billingResult.debugMessage)

                listener?.let {
                    withContext(Dispatchers.Main) {
                        it.onSkuDetailsResponse(skuDetailsResult.billingResult, skuDetailsResult.skuDetailsList)
                    }
                }
            }
        }
        return BILLING_RESPONSE_RESULT_OK
    }

    // These constants map the helper's item types to the library's SKU types; launchPurchaseFlow
    // variants and queryInventory choose between them.
    private val ITEM_TYPE_INAPP =  BillingClient.SkuType.INAPP

    private val ITEM_TYPE_SUBS = BillingClient.SkuType.SUBS


    // Reads the purchases of itemType into inv.purchaseMap and returns the response code, leaving
    // inv unchanged on a non-OK code. Only PURCHASED entries are recorded, keyed by SKU, so a
    // later purchase of the same SKU replaces an earlier one.
    private fun queryOwnedItems(inv: Inventory, itemType: String): Int {
        logDebug( "Querying owned items, item type: $itemType")
        logDebug( "Package name: ${context?.packageName}")

        val subResult = billingClient.queryPurchases(itemType)
        val response = subResult.responseCode
        logDebug("Owned items response: $response")

        if (response != BILLING_RESPONSE_RESULT_OK) {
            logError( "getPurchases() failed: " + getResponseDescription(response))
            return response
        }

        if (subResult.purchasesList != null) {
            for (purchase in subResult.purchasesList!!) {
                if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) {
                    logDebug( "Sku purchase not completed: " + purchase.sku)
                    continue
                }
                logDebug( "Sku is owned: " + purchase.sku)
                // An empty token is only logged and the purchase is still recorded; consume would
                // later reject it with IABHELPER_MISSING_TOKEN.
                if (purchase.purchaseToken.isEmpty()) {
                    Timber.w("In-app billing warning: %s", "BUG: empty/null token!")
                    logDebug( "Purchase data: $purchase")
                }
                // Record ownership and token
                inv.purchaseMap.put(purchase.sku, purchase)
            }
        }

        return BILLING_RESPONSE_RESULT_OK
    }

    // Called on the main thread, by queryInventory on success and by the private
    // queryInventoryAsync on failure with a null inv.
    interface QueryInventoryFinishedListener {
        /**
        Called to notify that an inventory query operation completed.
         * @param result The result of the operation.
         * @param inv The inventory.
         */
        fun onQueryInventoryFinished(result: iabResult, inv: Inventory?)
    }
    // Receives null info for failures in launchPurchaseFlowInternal, and one call per completed
    // purchase from onPurchasesUpdated.
    interface PurchaseFinishedListener {
        /**
        Callback that notifies when a purchase is finished.
         * @param result Result of the purchase.
         * @param info Purchase information.
         */
        fun onIabPurchaseFinished(result: iabResult, info: Purchase?)
    }
    // consumeAsync passes it to ConsumeTask; nothing else here calls it.
    interface ConsumeFinishedListener {
        /**
        Callback that notifies when a consumption operation finishes.
         * @param purchase The purchase that was (or was to be) consumed.
         * @param result The result of the consumption operation.
         */
        fun onConsumeFinished(purchase: Purchase, result: iabResult)
    }

    companion object {

        /**
         * Equal to the library's OK code of 0, the same value as IABHELPER_SUCCESS.
         */
        const val BILLING_RESPONSE_RESULT_OK = BillingClient.BillingResponseCode.OK

        // IAB Helper error codes
        private const val IABHELPER_ERROR_BASE = -1000
        /**
         * Helper codes lie below IABHELPER_ERROR_BASE, so getResponseDescription can tell them
         * apart from library codes.
         */
        const val IABHELPER_REMOTE_EXCEPTION = -1001
        const val IABHELPER_BAD_RESPONSE = -1002
        const val IABHELPER_MISSING_TOKEN = -1007
        const val IABHELPER_UNKNOWN_ERROR = -1008
        const val IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE = -1009
        /**
         * Maximum number of SKUs per details request part in querySkuDetails.
         */
        private val SKU_MAX_NUM_ITEMS = 20
        const val IABHELPER_SUCCESS = 0

        /**
         * Codes at or below -1000 index the helper table by their distance from the base; for
         * example, -1009 gives index 9 and the text -1009:Subscriptions not available. Codes 0 to
         * 8 index the library table directly, so 5 gives 5:Developer Error. Other codes such as
         * -1, 12 or -1020 get an Unknown text carrying the code.
         */
        private fun getResponseDescription(code: Int): String {
            val iab = arrayOf("0:OK", "-1001:Remote exception during initialization",
                    "-1002:Bad response received", "-1003:Purchase signature verification failed",
                    "-1004:Send intent failed", "-1005:User cancelled",
                    "-1006:Unknown purchase response", "-1007:Missing token",
                    "-1008:Unknown error", "-1009:Subscriptions not available",
                    "-1010:Invalid consumption attempt")
            val responses = arrayOf("0:OK", "1:User Canceled", "2:Unknown",
                    "3:Billing Unavailable", "4:Item unavailable", "5:Developer Error",
                    "6:Error", "7:Item Already Owned", "8:Item not owned")

            if (code <= IABHELPER_ERROR_BASE) {
                val index = IABHELPER_ERROR_BASE - code
                return if (index in iab.indices) {
                    iab[index]
                } else "$code:Unknown IAB Helper Error"
            } else {
                return if (code < 0 || code >= responses.size) {
                    "$code:Unknown"
                } else responses[code]
            }

        }


    }

}
