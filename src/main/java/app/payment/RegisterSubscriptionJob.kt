/*
 * Posts a purchase to the payment or subscription endpoint, chosen by itemType. It extends the
 * stored subscription with the returned date and posts the result as a sticky SubscriptionEvent,
 * so later subscribers still receive it. Exceptions are not caught here.
 */
package app.payment

import api.Subscription
import app.billing.PurchaseResult
import app.event.SubscriptionEvent
import de.tallator.bibflirt.network.MyRetrofit
import kotlinx.coroutines.CoroutineScope

class RegisterSubscriptionJob(private val result: PurchaseResult) {

    suspend operator fun invoke(scope: CoroutineScope) {
        val d = result.purchase

        val api = MyRetrofit.api
        val res = if (result.itemType == "inapp") {
            api.postPaymentTransaction(d.originalJson, d.signature)
        } else {
            api.postSubscriptionTransaction(d.originalJson, d.signature)
        }
        val isSubscribed = Subscription.extendSubscription(res.subscribed_until)
        org.greenrobot.eventbus.EventBus.getDefault().postSticky(SubscriptionEvent(isSubscribed))
    }
}
