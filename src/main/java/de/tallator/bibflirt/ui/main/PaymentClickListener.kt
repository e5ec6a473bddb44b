/*
 * Handles a tap according to the activity's premium flag. Non-premium users get the
 * ActivateGpsActivity launcher intent, started for a result. Premium users get IabActivity with
 * payment_for 10 and a pager position derived from the main pager's current page.
 */
package de.tallator.bibflirt.ui.main

import android.content.Intent
import android.view.View
import de.tallator.bibflirt.ui.payments.IabActivity

internal class PaymentClickListener(
    private val activity: MainActivity
) : (View) -> Unit {
    override fun invoke(view: View) {
        if (!activity.isPremium) {
            val intent = ActivateGpsActivity.launcher.createIntent(activity, false)
            activity.startActivityForResult(intent, 34825)
        } else {
            val intent2 = IabActivity.newIntent(activity)
            intent2.putExtra("payment_for", 10)
            val currentItem = activity.getBinding().pages.currentItem
            // Main pages 0 and 2 both map to position 0, page 1 maps to 1, and page 3 maps to 2.
            // Any other page adds no pager_position extra.
            when (currentItem) {
                0 -> intent2.putExtra("pager_position", 0); 1 -> intent2.putExtra(
                "pager_position",
                1
            ); 2 -> intent2.putExtra("pager_position", 0); 3 -> intent2.putExtra(
                "pager_position",
                2
            )
            }
            activity.startActivity(intent2)
        }
    }
}
