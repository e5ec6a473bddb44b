/*
 * Sends a completed purchase's original JSON and signature to the server, then hands the returned
 * transaction to the fragment. Any other exception hides the loading state and shows a short error
 * toast.
 */
package ui.offer

import android.widget.Toast
import app.iab.PurchaseResult
import app.util.AppContext
import app.util.ToastUtils
import de.tallator.bibflirt.R
import de.tallator.bibflirt.network.MyRetrofit
import de.tallator.bibflirt.ui.offer.OfferFragment
import kotlinx.coroutines.CancellationException
import logging.Logger2

internal suspend fun registerSubscription(holder: PurchaseResult, fragment: OfferFragment) {
    try {
        val purchase = holder.purchase
        val transaction = MyRetrofit.getApi().registerSubscriptionTransaction(purchase.originalJson, purchase.signature)
        Logger2.d(transaction.toString())
        Logger2.i(purchase.toString())
        fragment.onTransactionRegistered(transaction)
    } catch (ex: CancellationException) {
        throw ex
    } catch (ex: Exception) {
        Logger2.e(ex, null)
        fragment.hideLoading()
        ToastUtils.makeText(
            AppContext.getContext().resources.getText(R.string.misc_error),
            Toast.LENGTH_SHORT
        )
            .show()
    }
}
