package mainscreen

import android.content.Intent
import account.UserAccount
import de.tallator.bibflirt.models.ModelConfig
import de.tallator.bibflirt.ui.main.MainActivity
import de.tallator.bibflirt.ui.payments.IabActivity

/**
 * The "within_session" paywall strategy: runs initial_delay_seconds after the main screen opened
 * and opens the Boost paywall, unless the user has Boost or the screen is gone by then. With
 * delay_seconds > 0 it comes back after that many seconds while the screen stays open.
 */
class WithinSessionPaymentAction(
    private val activity: MainActivity,
    private val parameters: ModelConfig.PaymentScreenStrategy.Parameters
) : Runnable {

    override fun run() {
        if (activity.isFinishing || activity.isDestroyed || UserAccount.hasBoost()) return
        val intent = Intent(activity, IabActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        intent.putExtra("payment_for", 13)
        activity.startActivity(intent)
        if (parameters.delay_seconds > 0) {
            activity.binding.root.postDelayed(this, parameters.delay_seconds * 1000L)
        }
    }
}
