package de.tallator.bibflirt.ui.main

import android.view.View
import de.tallator.bibflirt.ui.payments.IabActivity

/**
 * Click on MainActivity's hint bar. While it warns that location is off, it opens the location
 * screen (result under 34825); otherwise it is the benefits hint and opens the Boost paywall on
 * the page that fits the visible tab.
 */
class HintBarClickAction(private val activity: MainActivity) : (View) -> Unit {

    override fun invoke(view: View) {
        if (!activity.gpsHintHidden) {
            activity.startActivityForResult(
                ActivateGpsActivity.ActivityIntentFactory.createIntent(activity, false),
                34825
            )
            return
        }
        val intent = IabActivity.PaymentLauncher.createIntent(activity)
        intent.putExtra("payment_for", 10)
        val page = when (activity.GET_CURRENT_POSITION()) {
            0 -> 0
            1 -> 1
            2 -> 0
            3 -> 2
            else -> null
        }
        if (page != null) intent.putExtra("pager_position", page)
        activity.startActivity(intent)
    }
}
