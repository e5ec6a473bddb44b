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

    override fun toString(): String {
        return "Inventory{mSkuMap=" + skuMap +
                ", mPurchaseMap=" + purchaseMap +
                '}'
    }
}
