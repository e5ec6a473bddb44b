/*
 * Loads the packages a purchase screen can offer and hands their identifiers to billing setup. It
 * posts a loading message, picks one of two server calls from the intent and the activity's
 * consumableType, and fills activity.paymentPackages and purchaseList. It then creates a
 * BillingHelper, keeps it in activity.disposable and starts it with that list. A null body or a
 * failed call posts an update event and shows a toast instead.
 */
package app.payment

import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import api.Subscription
import app.billing.BillingHelper
import de.tallator.bibflirt.R
import de.tallator.bibflirt.models.payment.ModelPaymentPackage
import de.tallator.bibflirt.network.MyRetrofit
import de.tallator.bibflirt.ui.payments.IabActivity
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

class InitPaymentContinuation(private val activity: IabActivity) {

    suspend operator fun invoke(scope: CoroutineScope) {
        Timber.d("initPayment")
        val opMessage = activity.resources.getString(R.string.misc_loading)
        org.greenrobot.eventbus.EventBus.getDefault().post(IabActivity.MessageEvent(message = opMessage))
        // A missing extra reads as 0, which takes the subscription branch unless a consumable type
        // is set.
        val paymentFor = activity.intent.getIntExtra("payment_for", 0)
        try {
            val retVal = if (paymentFor == 9 || activity.consumableType != null) {
                MyRetrofit.api.getPaymentPackages()
            } else {
                // counts how often the subscription offers were requested
                val appPrefs = Subscription.userPrefs
                val timesShown = appPrefs.getInt("timesShown", 0)
                val editor = appPrefs.edit()
                editor.putInt("timesShown", timesShown + 1)
                editor.apply()

                // The count is sent as it was before this call, so the first request passes 0
                // while the stored value becomes 1.
                val response = MyRetrofit.api.getSubscriptions(timesShown, 1)
                Timber.d("payment1 response ${response.code()}; ${response.body()?.size}; ${response.body()?.firstOrNull()}")
                response
            }

            Timber.d("initPayment onsuccess")
            Timber.d("payment2 response ${retVal.code()}; ${retVal.body()?.size}; ${retVal.body()?.firstOrNull()}")
            activity.paymentPackages = retVal.body()?.toMutableList()
            if (activity.paymentPackages != null) {
                // Identifiers are matched by substring, so with AREA_REVEAL any identifier
                // containing "area_reveal" is kept unless it also contains "developing".
                if (activity.consumableType != null) {
                    val subList = ArrayList<ModelPaymentPackage>()
                    for (pp in activity.paymentPackages!!) {
                        if (pp.identifier.contains(activity.consumableType!!.key) && !pp.identifier.contains(
                                "developing"
                            )
                        ) {
                            subList.add(pp)
                        }
                    }
                    activity.purchaseList.value.addAll(subList.map { it -> it.identifier })
                } else {
                    // Identifiers are appended in reverse, so packages [A, B, C] are added as C,
                    // B, A.
                    for (i in (activity.paymentPackages!!.size - 1) downTo 0) {
                        val pp = activity.paymentPackages!![i]
                        Timber.d("testpp fetchSubscriptions %s %s", i, pp.toString())
                        activity.purchaseList.value.add(pp.identifier)
                    }
                }
                // The helper is stored on the activity before startSetup, so the activity keeps
                // the reference to the running setup.
                activity.disposable = BillingHelper(activity, activity.lifecycleScope)
                Timber.d("initPayment startSetup")
                activity.disposable!!.startSetup(activity.purchaseList.value, activity)
            } else {
                activity.postUpdateEvent()
                withContext(Dispatchers.Main.immediate) {
                    Toast.makeText(
                        activity,
                        R.string.misc_error,
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }

        } catch (e: CancellationException) {
            // Rethrowing lets coroutine cancellation reach the caller instead of being shown as an
            // error toast.
            throw e
        } catch (e: Exception) {
            Timber.d("initPayment onerror")
            Timber.e(e)
            activity.postUpdateEvent()
            withContext(Dispatchers.Main.immediate) {
                Toast.makeText(
                    activity,
                    e.message,
                    Toast.LENGTH_LONG
                ).show()
            }
        }

    }
}
