/*
 * Click handler that starts the intent built from the update's redirect and then removes the
 * clicked view from the layer's parent view. It starts the intent from the enclosing activity, or
 * adds FLAG_ACTIVITY_NEW_TASK when no activity is found.
 */
package app.ui

import android.content.Intent
import android.view.View
import app.core.AppHelper
import app.util.findActivity
import de.tallator.bibflirt.models.ModelPusherGeneralUpdate
import de.tallator.bibflirt.ui.common.HeadLayer

class OpenRedirectOnClick(private val update: ModelPusherGeneralUpdate, private val layer: HeadLayer) : (View) -> Unit {

    override fun invoke(view: View) {
        val intent = AppHelper.getIntentForRedirect(update.redirect)

        findActivity(view.context)?.apply {
            startActivity(intent)
        } ?: run {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            view.context.startActivity(intent)
        }

        layer.parentView.removeView(view)
    }

}
