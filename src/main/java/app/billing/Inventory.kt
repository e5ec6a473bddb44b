package app.billing

import androidx.collection.ArrayMap
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails

class Inventory {
    // SKU -> SkuDetails
    @JvmField
    val skuMap = ArrayMap<String, SkuDetails>()

    // SKU -> Purchase
    @JvmField
    val purchaseMap = ArrayMap<String, Purchase>()

    /**
     * Returns null for any SKU not yet put into skuMap.
     */
    fun getSkuDetails(sku: String) = skuMap[sku]

    /** The owned purchases. */
    val purchaseList get() = purchaseMap.values.toList()

    /** Whether details for [sku] were loaded. */
    fun containsSku(sku: String) = skuMap.containsKey(sku)

    /** The owned purchase of [sku], or null. */
    fun getPurchase(sku: String) = purchaseMap[sku]

    override fun toString(): String {
        return "Inventory{mSkuMap=" + skuMap +
                ", mPurchaseMap=" + purchaseMap +
                '}'
    }
}
