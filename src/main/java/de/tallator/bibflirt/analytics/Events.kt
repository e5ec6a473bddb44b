/*
 * Sends analytics events through the Branch library. Each logEvent call sends one event named
 * eventName that carries the custom data and, when a product is given, a BranchUniversalObject
 * built from it by toBranch. A "payment" event also triggers a second, purchase-named event with
 * currency, revenue and description set. The Application needed to send is resolved from Koin on
 * first use.
 */
package de.tallator.bibflirt.analytics

import android.app.Application
import f.b.a.a.n
import io.branch.indexing.BranchUniversalObject
import io.branch.referral.Defines.Jsonkey
import io.branch.referral.util.BRANCH_STANDARD_EVENT
import io.branch.referral.util.ContentMetadata
import io.branch.referral.util.CurrencyType
import java.util.Collections
import kotlin.LazyThreadSafetyMode
import org.json.JSONException
import org.koin.core.KoinComponent
import org.koin.core.get
import p.a.a.o0.a

object Events : KoinComponent {

	/**
	 * Resolved once, with no synchronization, on the first logEvent call.
	 */
	private val application by lazy(LazyThreadSafetyMode.NONE) {
		get<Application>()
	}

	@JvmStatic
	fun logEvent(eventName: String, customData: Map<String, String>, product: n?) {
		// The currency may come out null; it is then left off the purchase event.
		val currency = CurrencyType.f(product?.d())

		val branchObject: BranchUniversalObject? = product?.toBranch(currency)

		val branchEvent = a(eventName)
		if (branchObject != null) Collections.addAll(branchEvent.f, branchObject)
		for ((key, value) in customData) {
			// A pair that put rejects with JSONException is skipped, so the remaining pairs are
			// still added.
			try {
				branchEvent.e.put(key, value)
			} catch (ignored: JSONException) {
			}
		}
		branchEvent.b(application)

		if (eventName == "payment") {
			val branchPurchaseEvent = a(BRANCH_STANDARD_EVENT.PURCHASE.getName())

			if (currency != null)
				branchPurchaseEvent.a(Jsonkey.Currency.f(), currency.toString())
			// Payment events need a non-null product, or this throws. The value is scaled down by
			// a million, so 2990000 gives 2.99.
			val revenue = product!!.c() / 1000000.toDouble()
			branchPurchaseEvent.a(Jsonkey.Revenue.f(), revenue)

			val description = product.a()
			branchPurchaseEvent.a(Jsonkey.Description.f(), description)
			if (branchObject != null) Collections.addAll(branchPurchaseEvent.f, branchObject)
			for ((key, value) in customData) {
				try {
					branchPurchaseEvent.e.put(key, value)
				} catch (ignored: JSONException) {
				}
			}
			branchPurchaseEvent.b(application)
		}
	}

	/**
	 * Copies product values into a new BranchUniversalObject and its ContentMetadata, scaling c()
	 * the same way as the purchase revenue.
	 */
	private fun n.toBranch(currency: CurrencyType?): BranchUniversalObject {
		val data = BranchUniversalObject()
		data.h = b.optString("title")
		data.i = a()

		val metadata = ContentMetadata()
		metadata.h = c() / 1000000.toDouble()
		metadata.i = currency
		metadata.j = e()
		data.k = metadata
		return data
	}
}
