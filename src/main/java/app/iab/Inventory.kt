package app.iab

import n3.r_2
import n3.v_2
import r.a_2

/**
 * Represents an inventory of SKU details and purchase details.
 */
class Inventory {
    val skuMap = a_2<String, v_2>()
    val purchaseMap = a_2<String, r_2>()
    /**
     * Returns a list of all owned purchases.
     */
    val purchases: List<r_2>
        get() = purchaseMap.values.toList()

    /**
     * Returns the listing details for an in-app product.
     */
    fun getSkuDetails(sku: String): v_2? {
        // Unknown SKUs yield null instead of throwing.
        return skuMap.getOrDefault(sku, null)
    }

    override fun toString(): String {
        return "Inventory{mSkuMap=$skuMap, mPurchaseMap=$purchaseMap}"
    }

}
