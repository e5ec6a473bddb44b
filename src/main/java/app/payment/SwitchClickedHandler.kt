/*
 * On click, a set boosted flag opens FeedbackActivity with extras marking a subscription
 * cancellation from "end_subscription". Otherwise the click goes to onBenefitClick, as with
 * BoostClickedHandler.
 */
package app.payment

import android.content.Intent
import android.view.View
import de.tallator.bibflirt.ui.feedback.FeedbackActivity
import de.tallator.bibflirt.ui.payments.BoostFragment

class SwitchClickedHandler(private val receiver: BoostFragment) : (View) -> Unit {
    override fun invoke(p0: View) {
        if (receiver.boosted) {
            val intent = Intent(receiver.activity, FeedbackActivity::class.java)
            intent.putExtra("from_cancel_subscription", true)
            intent.putExtra("extra_source", "end_subscription")
            receiver.startActivity(intent)
        } else {
            receiver.onBenefitClick(p0)
        }
    }
}
