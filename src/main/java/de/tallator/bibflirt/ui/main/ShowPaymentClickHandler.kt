/*
 * Click handler that sends the user to GPS activation while the activity's GPS hint is still
 * visible, and otherwise to the payment screen. The payment intent carries payment_for 10 and, for
 * main pages 0 to 3, a pager_position mapped from the current main page.
 */
package de.tallator.bibflirt.ui.main

import android.content.Intent
import android.view.View
import de.tallator.bibflirt.ui.payments.IabActivity

class ShowPaymentClickHandler(private val activity: MainActivity) : (View) -> Unit {

    override fun invoke(it: View) {
        if (!activity.gpsHintHidden) {
            // Started for a result, with request code 34825.
            activity.startActivityForResult(
                ActivateGpsActivity.ActivityIntentFactory.createIntent(activity, false),
                34825
            )
        } else {
            val intent = IabActivity.PaymentLauncher.createIntent(activity).apply {
                putExtra("payment_for", 10)

                // Pager page of the payment screen for the currently shown main page; other pages set none.
                val tab: Int? = when (activity.currentPosition) {
                    0 -> 0
                    1 -> 1
                    // For example, main page 2 opens payment page 0, the same as main page 0.
                    2 -> 0
                    3 -> 2
                    else -> null
                }

                if (tab != null) {
                    putExtra("pager_position", tab)
                }
            }
            activity.startActivity(intent)
        }
    }
}
