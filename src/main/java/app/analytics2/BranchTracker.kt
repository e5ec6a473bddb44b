package app.analytics2

import app.core.AppContextHolder
import io.branch.indexing.BranchUniversalObject
import io.branch.referral.util.ContentMetadata
import org.json.JSONException
import sb.a_2
import com.android.billingclient.api.SkuDetails as q_2

object BranchTracker {

    /**
     * Sends one Branch event with data and any purchase; a "payment" event also sends a second
     * purchase event.
     */
    fun logBranchEvent(event: String, data: r.a_2<String, String>, purchase: q_2?) {
        var branchUniversalObject: BranchUniversalObject? = null
        // Currency of the purchase as a Branch currency code, 0 when there is none
        val currency = androidx.viewpager2.adapter.a_2.a(purchase?.b())
        if (purchase != null) {
            branchUniversalObject = BranchUniversalObject()
            branchUniversalObject.f = purchase.b.optString("title")
            branchUniversalObject.g = purchase.b.optString("description")
            val metadata = ContentMetadata()
            // Amount divided by one million, so 4_990_000 becomes 4.99.
            metadata.f = purchase.a() / 1_000_000.0
            metadata.g = currency
            metadata.h = purchase.c()
            branchUniversalObject.i = metadata
        }

        val branchEvent = a_2(event)
        // Without a purchase the event carries no content item.
        if (branchUniversalObject != null) {
            branchEvent.f.add(branchUniversalObject)
        }
        for ((key, value) in data) {
            try {
                // Pairs that JSONObject rejects are dropped silently and the rest are still sent.
                branchEvent.e.put(key, value)
            } catch (e: JSONException) {
            }
        }
        // The original event is sent before the purchase event.
        branchEvent.a(AppContextHolder.getApplication())

        // Payments are additionally reported as a purchase event
        if (event == "payment") {
            val purchaseEvent = a_2("PURCHASE")
            // A currency of 0 means no code was found, so the field is left out.
            if (currency != 0) {
                val currencyName = androidx.viewpager2.adapter.a_2.c(currency)
                try {
                    purchaseEvent.d.put("currency", currencyName)
                } catch (e: JSONException) {
                }
            }
            // A "payment" event requires a non-null purchase; without one this throws
            // NullPointerException.
            val revenue: Double? = purchase!!.a() / 1_000_000.0
            if (revenue != null) {
                try {
                    purchaseEvent.d.put("revenue", revenue)
                } catch (e: JSONException) {
                }
            } else {
                purchaseEvent.d.remove("revenue")
            }
            val description: String? = purchase.b.optString("description")
            if (description != null) {
                try {
                    purchaseEvent.d.put("description", description)
                } catch (e: JSONException) {
                }
            } else {
                purchaseEvent.d.remove("description")
            }
            if (branchUniversalObject != null) {
                purchaseEvent.f.add(branchUniversalObject)
            }
            // The same custom data is copied onto the purchase event.
            for ((key, value) in data) {
                try {
                    purchaseEvent.e.put(key, value)
                } catch (e: JSONException) {
                }
            }
            purchaseEvent.a(AppContextHolder.getApplication())
        }
    }
}
