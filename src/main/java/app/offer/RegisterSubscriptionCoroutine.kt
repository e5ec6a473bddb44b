/*
 * Sends the purchase's original JSON and signature to the server and hands the reply to
 * OfferFragment.handleRegisterTransaction. Any other failure is logged, hides the fragment's
 * progress and shows a generic error toast.
 */
package app.offer

import app.billing.PurchaseResult
import app.core.AppContextHolder
import app.core.ToastFactory
import kotlin.coroutines.cancellation.CancellationException
import de.tallator.bibflirt.R
import de.tallator.bibflirt.models.payment.ModelPaymentRegisterTransaction
import de.tallator.bibflirt.network.MyRetrofit
import de.tallator.bibflirt.ui.offer.OfferFragment
import timber.log.Timber

internal class RegisterSubscriptionCoroutine(private val purchaseResult: PurchaseResult, private val offerFragment: OfferFragment) {
    suspend operator fun invoke() {
        try {
            val purchase = purchaseResult.purchase
            val response: ModelPaymentRegisterTransaction =
                MyRetrofit.api.postSubscriptionTransaction(purchase.originalJson, purchase.signature)

            Timber.d(response.toString())
            Timber.d(purchase.toString())

            OfferFragment.handleRegisterTransaction(offerFragment, response)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Timber.e(e)
            offerFragment.hideProgress()
            ToastFactory.makeToast(
                    0,
                    AppContextHolder.getApplication().resources.getText(R.string.misc_error)
            ).show()
        }
    }
}
