/*
 * Posts a chat message and handles the reply. A body means success: the boost counters are
 * updated, the activity result is set and the message is added to the list. Failures map HTTP
 * codes to toasts or to the paywall. Any exception in the outer block is logged and reported as
 * "not sent".
 */
package app.chat

import android.app.Activity.RESULT_OK
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import app.async.ExceptionHandlers
import app.core.AppContextHolder
import app.core.ToastFactory
import counters.BoostStatus
import de.tallator.bibflirt.R
import de.tallator.bibflirt.counters.models.CountersErrorBody
import de.tallator.bibflirt.models.payment.ModelDirectMsgPost
import de.tallator.bibflirt.network.MyRetrofit
import de.tallator.bibflirt.ui.chat.ChatFragment
import app.json.JsonDecoder
import logging.AppLog
import kotlinx.coroutines.launch

internal suspend fun sendChatMessage(chatId: Int, post: ModelDirectMsgPost, messageText: String?, fragment: ChatFragment) {
    try {
        val chatMsgReceived = MyRetrofit.api.postChatMessage(chatId, post, messageText)
        val messageBody = chatMsgReceived.body()
        if (messageBody != null) {
            // Sent messages are only counted while the fragment is checking the direct-message
            // limit, and running out of boosts marks the limit as reached.
            if (fragment.directMsgLimitState == "CHECKING_LIMIT") {
                BoostStatus.recordSentMessage()
                val hasAnyBoost = BoostStatus.hasAnyBoost(fragment.profile.hasOldSubscriptionBenefitsAvailable == true)
                if (!hasAnyBoost) {
                    BoostStatus.onLimitReached()
                }
            }
            fragment.requireActivity().setResult(RESULT_OK)
            // Errors after the send succeeded are only logged, so the user never sees the "not
            // sent" toast for a message the server accepted.
            try {
                val purchase = fragment.purchase
                if (purchase != null) {
                    // Consuming the purchase runs in its own coroutine, so its failure goes to the
                    // reporting handler and does not block the message display.
                    fragment.lifecycleScope.launch(ExceptionHandlers.reportingHandler) {
                        ChatConsumeAsync(fragment, purchase)()
                    }
                }
                // The shown time is set from the device clock in seconds, so 1700000000123 ms
                // becomes 1700000000.
                messageBody.message.time = System.currentTimeMillis() / 1000
                fragment.addSentMessage(messageBody.message)
            } catch (e: Exception) {
                AppLog.error(null, e)
            }
            return
        }
        val status = chatMsgReceived.code()
        if (status == 400) {
            ToastFactory.makeToast(Toast.LENGTH_SHORT, AppContextHolder.application.resources.getText(R.string.misc_chat_tolong)).show()
        } else if (status == 403) {
            val errorBody = chatMsgReceived.errorBody()
            val responseData = JsonDecoder().decode(CountersErrorBody::class.java, errorBody?.string())
            val limitReached = responseData.limitReached == true
            if (limitReached) {
                BoostStatus.onLimitReached()
                fragment.openPaywall()
            } else {
                ToastFactory.makeToast(Toast.LENGTH_SHORT, AppContextHolder.application.resources.getText(R.string.misc_chatmessage_notallowed)).show()
            }
        } else if (status != 500) {
            ToastFactory.makeToast(Toast.LENGTH_SHORT, AppContextHolder.application.resources.getText(R.string.misc_nochat_found)).show()
        } else {
            val errorBody = chatMsgReceived.errorBody()
            val responseData = JsonDecoder().decode(CountersErrorBody::class.java, errorBody?.string())
            val limitReached = responseData.limitReached == true
            if (limitReached) {
                BoostStatus.onLimitReached()
                fragment.openPaywall()
            } else {
                ToastFactory.makeToast(Toast.LENGTH_SHORT, AppContextHolder.application.resources.getText(R.string.misc_nochat_found)).show()
            }
        }
    } catch (e: Exception) {
        AppLog.error(null, e)
        ToastFactory.makeToast(Toast.LENGTH_SHORT, AppContextHolder.application.resources.getText(R.string.misc_error_msg_not_sent)).show()
    }
}
