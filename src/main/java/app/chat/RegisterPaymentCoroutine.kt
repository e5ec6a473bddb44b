/*
 * Sends an in-app purchase to the server for validation. Other item types return right after
 * logging. A valid result shows a toast and lets the fragment send a direct message again, while
 * an invalid one changes nothing. Exceptions reach the caller.
 */
package app.chat

import android.widget.Toast
import app.billing.PurchaseResult
import app.core.AppContextHolder
import app.core.ToastFactory
import de.tallator.bibflirt.R
import de.tallator.bibflirt.network.MyRetrofit
import de.tallator.bibflirt.ui.chat.ChatFragment
import logging.AppLog

internal suspend fun registerPayment(purchaseResult: PurchaseResult, fragment: ChatFragment) {
    val purchase = purchaseResult.purchase
    AppLog.log("registerPayment")
    if (purchaseResult.itemType != "inapp") return
    val result = MyRetrofit.api.postPaymentTransaction(purchase.originalJson, purchase.signature)
    if (result.valid) {
        ToastFactory.makeToast(Toast.LENGTH_LONG, AppContextHolder.application.resources.getText(R.string.fragment_conversation_boost_for_second_dm_bought)).show()
        fragment.directMsgLimitState = "CAN_SEND_DM"
    }
}
