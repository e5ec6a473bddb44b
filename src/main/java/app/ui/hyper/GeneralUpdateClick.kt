/*
 * Click handler that starts the intent PriceFormatter builds from the update's redirect and then
 * removes the clicked view from the head layer's parent.
 */
package app.ui.hyper

import android.content.Intent
import android.view.View
import app.core.PriceFormatter
import app.core.findActivity
import de.tallator.bibflirt.models.ModelPusherGeneralUpdate
import de.tallator.bibflirt.ui.common.HeadLayer

class GeneralUpdateClick(
    val update: ModelPusherGeneralUpdate,
    val headLayer: HeadLayer
) : (View) -> Unit {
    override fun invoke(view: View) {
        val intent = PriceFormatter.instance.getIntentForRedirect(update.redirect)
        val appContext = view.context
        appContext.findActivity().let {
            if (it != null) {
                it.startActivity(intent)
            } else {
                // With no activity found, the intent needs FLAG_ACTIVITY_NEW_TASK before it can be
                // started from a plain context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                appContext.startActivity(intent)
            }
        }
        headLayer.parentView.removeView(view)
    }
}
