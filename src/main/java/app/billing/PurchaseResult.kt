/*
 * Pairs a billing purchase with the item type it belongs to.
 */
package app.billing

import com.android.billingclient.api.Purchase

data class PurchaseResult(
        val itemType: String,
        val purchase: Purchase
)
