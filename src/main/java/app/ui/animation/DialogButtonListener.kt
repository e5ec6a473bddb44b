package app.ui.animation

import android.app.Activity
import android.view.View

/**
 * A toolbar's navigation (back) button that closes its screen; variant names the screen (5 place
 * picker, 6 account settings).
 */
class DialogButtonListener(private val activity: Activity, val variant: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        activity.finish()
    }
}
