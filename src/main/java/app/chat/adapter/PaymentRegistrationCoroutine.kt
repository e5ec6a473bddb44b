/*
 * Registers a completed purchase with the server by sending its signed data and signature. On
 * success it lets the chat send a direct message again.
 */
package app.chat.adapter

import android.widget.Toast
import app.iab.PurchaseResult
import ge.Logger2
import app.util.ToastHelper
import de.tallator.bibflirt.R
import de.tallator.bibflirt.network.MyRetrofit
import de.tallator.bibflirt.ui.chat.ChatFragment

internal suspend fun registerPayment(fragment: ChatFragment, result: PurchaseResult) {
    Logger2.instance.g("registerPayment")
    // Only items of type inapp are sent. Any other type produces just the log line.
    if (result.itemType == "inapp") {
        val registerInappResponse =
            MyRetrofit.apiService.registerPaymentTransaction(
                signedData = result.purchase.originalJson,
                signature = result.purchase.signature
            )
        if (registerInappResponse.component1()) {
            ToastHelper.show(
                R.string.fragment_conversation_boost_for_second_dm_bought,
                Toast.LENGTH_LONG
            )
            // SendClickHandler lets a message through only while this state equals CAN_SEND_DM.
            fragment.directMsgLimitState = "CAN_SEND_DM"
        }
    }
}
