/*
 * Refreshes the user's credit and subscription state from the server, then either sends the direct
 * message or opens the paywall. A loading dialog covers the fetch. The price and balance are
 * stored on the fragment and in the per-user preferences, and a CreditBalanceEvent is posted. Any
 * Exception is logged and swallowed. Dismissing the dialog and making the send button clickable
 * again run after both success and a caught failure.
 */
package app.directmessage

import counters.BoostStatus
import api.Subscription
import app.core.dismissSafely
import org.greenrobot.eventbus.EventBus
import app.event.CreditBalanceEvent
import logging.AppLog
import de.tallator.bibflirt.R
import de.tallator.bibflirt.models.payment.ModelCredits
import de.tallator.bibflirt.network.MyRetrofit
import de.tallator.bibflirt.ui.dm.DirectMessageFragment

internal class CheckSubscriptionAndSendCoroutine(
    private val fragment: DirectMessageFragment
) {
    suspend fun run() {
        val activity = fragment.activity!!
        fragment.showLoadingDialog(R.string.activity_direct_msg_dialog_2, activity)
        try {
            val credits = MyRetrofit.api.getCredits()
            val modelResponse = credits
            val modelCredits = modelResponse as ModelCredits
            fragment.context!!
            val prefs = Subscription.forUser
            val edit = prefs.edit()
            val priceDm = modelCredits.direct_message_price
            val credits2 = modelCredits.balance
            fragment.price = priceDm
            fragment.creditsPrior = credits2
            val subscribedUntil = modelCredits.subscribed_until
            // The subscription expiry and the credit balance go into the same editor, so the
            // single apply() below commits both together.
            Subscription.applySubscription(edit, subscribedUntil)
            val putInt = edit.putInt("credits", credits2)
            putInt.apply()
            val eventBus = EventBus.getDefault()
            val prefs2 = Subscription.forUser
            // The event reads the values back from preferences instead of using modelCredits;
            // apply() has already updated the in-memory copy, so the new balance is seen.
            val intCredits = prefs2.getInt("credits", 0)
            val intExclusiveDirectDm = prefs2.getInt("direct_msg_price", 0)
            eventBus.post(CreditBalanceEvent(intCredits, intExclusiveDirectDm))
            val wrapper = fragment.profile
            val hasBenefit = wrapper.hasOldSubscriptionBenefitsAvailable
            // A null benefit flag counts as false.
            val canSend = BoostStatus.check(hasBenefit == true)
            if (canSend) {
                fragment.sendDirectMessage()
            } else {
                fragment.openPaywall()
            }
        } catch (e: Exception) {
            AppLog.tree.log(null, e)
        }
        // Making the button clickable again undoes the setClickable(false) that SendClickHandler
        // does before launching this coroutine.
        val loading = fragment.loadingDialog
        dismissSafely(loading)
        val binding = fragment.binding
        val button = binding.sendBtn
        button.setClickable(true)
    }
}
