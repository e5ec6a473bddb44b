/*
 * Loads purchasable packages for IabActivity and starts billing setup with their identifiers. A
 * payment_for of 9 requests payment packages. Any other value requests subscription packages,
 * sending a per-user timesShown counter. The packages that remain are kept in the activity's
 * packages list, and their identifiers go into skuList before IabHelper.startSetup. A null body or
 * a failed request clears the status message and shows an error toast.
 */
package app.payments

import android.widget.Toast
import app.util.AppContext
import de.tallator.bibflirt.R
import de.tallator.bibflirt.network.MyRetrofit
import de.tallator.bibflirt.ui.payments.IabActivity
import kotlin.coroutines.cancellation.CancellationException
import pusher.AppConfig

suspend fun IabActivity.initPayment() {
    Logger.i("initPayment")
    postStatusMessage(resources.getString(R.string.misc_loading))
    val paymentFor = intent.getIntExtra("payment_for", 0)
    try {
        val response =
            if (paymentFor == 9) {
                MyRetrofit.apiService().getPaymentPackages()
            } else {

                val calledCount = AppConfig.getForUser().getInt("timesShown", 0)
                // The stored value is read before the increment, so the first request sends 0, the
                // next 1, and so on.
                AppConfig.getForUser().edit().putInt("timesShown", calledCount + 1).apply()

                val subscriptionResponse = MyRetrofit.apiService().getSubscriptionPackages(calledCount)
                Logger.v("payment1 response ${subscriptionResponse.meta.isSuccessful}; ${subscriptionResponse.body?.size}; ${subscriptionResponse.body?.firstOrNull()}")
                subscriptionResponse
            }

        val packages = response.body
        Logger.i("initPayment onsuccess")
        Logger.v("payment2 response ${response.meta.isSuccessful}; ${response.body?.size}; ${response.body?.firstOrNull()}")
        this.packages = packages
        if (this.packages != null) {
            // Walks backwards so that removing an entry inside the loop does not shift the indices
            // still to be visited.
            for (i in packages!!.size - 1 downTo 0) {
                val mpp = this@initPayment.packages!![i]
                Logger.v("testpp fetchSubscriptions %s %s", i, mpp.toString())
                // Packages with these three identifiers stay in packages but never get added to
                // skuList.
                if (mpp.identifier != "de.spotted.subscription.halfyear" && mpp.identifier != "de.spotted.subscription.monthly" && mpp.identifier != "de.spotted.subscription.weekly") {
                    // for payment_for 9 only the package with order 10 is kept
                    if (paymentFor == 9) {
                        if (mpp.payload.order == 10) {
                            skuList.add(mpp.identifier)
                        } else {
                            this@initPayment.packages!!.remove(mpp)
                        }
                    } else {
                        skuList.add(mpp.identifier)
                    }
                }
            }

            iabHelper =
                IabHelper(this@initPayment, listener = ListUtils.createListener(this@initPayment))
            Logger.i("initPayment startSetup")
            iabHelper!!.startSetup(skuList, this@initPayment)
        } else {
            clearStatusMessage()
            ToastHelper.makeText(
                AppContext.getAppContext().resources.getText(R.string.misc_error),
                Toast.LENGTH_SHORT
            ).show()
        }
    } catch (e: CancellationException) {
        // Rethrown so that coroutine cancellation is not reported as a payment error.
        throw e
    } catch (e: Exception) {
        Logger.i("initPayment onerror")
        Logger.e(e, null)
        clearStatusMessage()
        ToastHelper.makeText(e.message, Toast.LENGTH_LONG).show()

    }
}
