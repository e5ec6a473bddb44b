/*
 * Runnable that, while the user is premium and the activity isn't finishing, reposts itself on the
 * activity's root view with a growing delay; when not premium, enabled is false and the found
 * activity is resumed, it opens the IabActivity payment screen.
 */
package app.zenrenix

import de.tallator.bibflirt.models.ModelConfig
import de.tallator.bibflirt.ui.main.MainActivity
import de.tallator.bibflirt.ui.payments.IabActivity
import app.prefs.AppPrefs
import app.ui.base.BaseActivity
import app.util.enabled
import app.util.findActivity
import kotlin.math.pow

@Suppress("unused")
class PaymentScreenPoller(private val activity: MainActivity, private val parameters: ModelConfig.PaymentScreenStrategy.Parameters) : Runnable {
    private var retryCount: Int = 0

    override fun run() {
        val premium = AppPrefs.isPremium()
        if (premium && !activity.isFinishing) {
            val loadingView = activity.binding.root
            val delay = parameters.delay_seconds * 1000L
            // the delay doubles with every further run
            loadingView.postDelayed(this, delay * 2.0.pow(retryCount.toDouble()).toLong())
            retryCount++
        }
        val appActivity = activity.findActivity()
        // An activity that isn't a BaseActivity, or none found, counts as not resumed.
        val resumed = (appActivity as? BaseActivity)?.resumed ?: false
        if (!resumed) return
        if (enabled || premium) return
        val paymentScreen = IabActivity.newIntent(activity)
        paymentScreen.putExtra("payment_for", 13)
        activity.startActivity(paymentScreen)
    }
}
