/*
 * Sends a completed purchase's original JSON and signature to the server, picking the subscription
 * endpoint for any item type other than in-app, then extends the stored subscription from the
 * returned end time and posts the resulting status.
 */
package app.payments

import app.iab.PurchaseResult
import bus.MessageBus
import com.android.billingclient.api.BillingClient
import de.tallator.bibflirt.network.MyRetrofit
import events.SubscriptionStatusEvent
import pusher.AppConfig

suspend fun RegisterSubscriptionCoroutine(purchaseWrapper: PurchaseResult) {
	val purchase = purchaseWrapper.purchase
	val registerSubscription = when(purchaseWrapper.itemType != BillingClient.SkuType.INAPP) {
		true -> {
			MyRetrofit.apiService.registerSubscriptionTransaction(
				purchase.originalJson,
				purchase.signature
			)
		}
		else -> {
			MyRetrofit.apiService.registerPaymentTransaction(
				purchase.originalJson,
				purchase.signature
			)
		}
	}

	AppConfig.run {
		val newSubscribed: Boolean = registerSubscription.subscribed_until.extendSubscription()
		MessageBus.getDefault().post(SubscriptionStatusEvent(newSubscribed))
	}
}
