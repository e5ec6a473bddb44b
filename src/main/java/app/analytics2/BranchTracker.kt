/*
 * Reports an event to Branch and can describe a billing product with it. When purchase is given,
 * its title, description, price and SKU go into one BranchUniversalObject, which is attached as a
 * content item. Every entry of data becomes a custom property, and the event is logged with the
 * application from AppContextHolder. For the event name "payment", a second, standard PURCHASE
 * event is logged with the same content item and properties, plus revenue, currency and
 * description.
 */
package app.analytics2

import app.core.AppContextHolder
import io.branch.indexing.BranchUniversalObject
import io.branch.referral.util.ContentMetadata
import io.branch.referral.util.BRANCH_STANDARD_EVENT
import io.branch.referral.util.CurrencyType
import io.branch.referral.util.BranchEvent as a_2
import com.android.billingclient.api.SkuDetails as q_2

object BranchTracker {

    fun logBranchEvent(event: String, data: Map<String, String>, purchase: q_2?) {
        // This stays null when there is no purchase, and then neither event gets a content item.
        var branchUniversalObject: BranchUniversalObject? = null
        // Currency of the purchase as a Branch currency, null when there is none
        val currency = purchase?.priceCurrencyCode?.let { code -> CurrencyType.values().firstOrNull { it.name == code } }
        if (purchase != null) {
            branchUniversalObject = BranchUniversalObject()
            branchUniversalObject.setTitle(purchase.title)
            branchUniversalObject.setContentDescription(purchase.description)
            val metadata = ContentMetadata()
            // Micros are millionths of the price unit, so 4_990_000 becomes 4.99; currency may
            // still be null here.
            metadata.setPrice(purchase.priceAmountMicros / 1_000_000.0, currency)
            metadata.setSku(purchase.sku)
            branchUniversalObject.setContentMetadata(metadata)
        }

        val branchEvent = a_2(event)
        if (branchUniversalObject != null) {
            branchEvent.addContentItems(branchUniversalObject)
        }
        for ((key, value) in data) {
            branchEvent.addCustomDataProperty(key, value)
        }
        branchEvent.logEvent(AppContextHolder.getApplication())

        // Payments are additionally reported as a purchase event
        if (event == "payment") {
            val purchaseEvent = a_2(BRANCH_STANDARD_EVENT.PURCHASE)
            // Without a known currency the field is left out.
            if (currency != null) {
                purchaseEvent.setCurrency(currency)
            }
            // A "payment" call needs a non-null purchase, since the !! throws otherwise.
            val revenue: Double = purchase!!.priceAmountMicros / 1_000_000.0
            purchaseEvent.setRevenue(revenue)
            val description: String? = purchase.description
            if (description != null) {
                purchaseEvent.setDescription(description)
            }
            if (branchUniversalObject != null) {
                purchaseEvent.addContentItems(branchUniversalObject)
            }
            for ((key, value) in data) {
                purchaseEvent.addCustomDataProperty(key, value)
            }
            purchaseEvent.logEvent(AppContextHolder.getApplication())
        }
    }
}
