/*
 * Acts as the continuation for BillingHelper.querySkuDetails, keeping fields and a state integer
 * for it; each resumption stores the incoming result and re-enters querySkuDetails with null
 * arguments and this object. The suppression lets the class extend the stdlib's internal
 * ContinuationImpl.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.billing

import com.android.billingclient.api.SkuDetailsResponseListener
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class QuerySkuDetailsContinuation(
        private val iabHelper: BillingHelper,
        completion: Continuation<Any?>?
) : ContinuationImpl(completion) {
    var helper: BillingHelper? = null
    var sku: String? = null
    var inventory: Inventory? = null
    var listener: SkuDetailsResponseListener? = null
    var skus: List<*>? = null
    var skuIterator: Iterator<*>? = null
    var result: Any? = null
    var state = 0
    override fun invokeSuspend(`$result`: Any?): Any? {
        result = `$result`
        // Sets only the sign bit and keeps the lower bits, so a state of 2 becomes
        // Integer.MIN_VALUE or 2.
        state = state or Integer.MIN_VALUE
        return iabHelper.querySkuDetails(null, null, null, null, this)
    }
}
