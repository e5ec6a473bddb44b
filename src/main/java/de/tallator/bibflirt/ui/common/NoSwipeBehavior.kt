package de.tallator.bibflirt.ui.common

import android.view.View
import com.google.android.material.snackbar.BaseTransientBottomBar

/**
 * A snackbar behavior that turns down swipe-to-dismiss for every child view.
 */
class NoSwipeBehavior : BaseTransientBottomBar.Behavior() {

    override fun canSwipeDismissView(child: View): Boolean {
        return false
    }

}
