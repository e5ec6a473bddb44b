/*
 * Registers a completed purchase with the server and hands the activity the next step. One-time
 * items ("inapp") log a consumable analytics event, go to the payment endpoint and then to
 * IabActivity.consumeAndHandle. Anything else logs a boost event, goes to the subscription
 * endpoint and then reaches onSubscribedSuccessful. Both paths store the returned subscribed_until
 * on the activity first.
 */
package app.payment

import app.analytics2.Analytics
import android.widget.Toast
import app.billing.PurchaseResult
import de.tallator.bibflirt.R
import de.tallator.bibflirt.models.payment.ModelPaymentRegisterTransaction
import de.tallator.bibflirt.network.MyRetrofit
import de.tallator.bibflirt.ui.payments.IabActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

class RegisterPaymentContinuation(private val result: PurchaseResult, private val activity: IabActivity) {
    suspend operator fun invoke(scope: CoroutineScope) {
        try {
            val d = result.purchase

            Timber.d("testpp registerPayment %s", d)
            val res: ModelPaymentRegisterTransaction = if (result.itemType == "inapp") {
                // The event name depends on the activity's consumableType, and it is logged before
                // the transaction is posted.
                when (activity.consumableType) {
                    ConsumableType.ADDITIONAL_MESSAGES -> Analytics.logProfileEvent(
                        activity,
                        "additional_message_purchased",
                        activity.profile,
                        "product_id" to d.packageName,
                        "boost_type" to activity.paymentVariant,
                        "paywall_source" to activity.intent?.extras?.getString("paywall_source")
                    )
                    ConsumableType.AREA_REVEAL -> Analytics.logProfileEvent(
                        activity,
                        "area_reveal_purchased",
                        activity.profile,
                        "product_id" to d.packageName,
                        "boost_type" to activity.paymentVariant,
                        "paywall_source" to activity.intent?.extras?.getString("paywall_source")
                    )
                    // With no consumable type nothing is logged, but the transaction is still
                    // posted below.
                    null -> Timber.i("consumableType is not defined")
                }
                val api = MyRetrofit.api
                api.postPaymentTransaction(d.originalJson, d.signature)
            } else {
                val userProfile = activity.profile
                Analytics.logProfileEvent(
                    activity,
                    "boost_purchased",
                    userProfile,
                    "product_id" to d.packageName,
                    "paywall_source" to activity.intent?.extras?.getString("paywall_source")
                )
                val api = MyRetrofit.api
                api.postSubscriptionTransaction(d.originalJson, d.signature)
            }
            Timber.d(res.toString())
            // Set for both item types before consuming or reporting success, so those steps see
            // the new value.
            activity.subscribedUntil = res.subscribed_until
            if (result.itemType == "inapp") {
                IabActivity.consumeAndHandle(activity, d)
            } else {
                activity.onSubscribedSuccessful(d)
            }


        } catch (e: Exception) {
            // Any exception from logging, the network calls or the follow-up steps ends here with
            // an update event and a short error toast on the main thread.
            Timber.e(e)
            activity.postUpdateEvent()
            withContext(Dispatchers.Main.immediate) {
                Toast.makeText(activity, R.string.misc_error, Toast.LENGTH_SHORT).show()
            }
        }

    }
}
