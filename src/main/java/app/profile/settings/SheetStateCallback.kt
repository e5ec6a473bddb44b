/*
 * Steers the sheet's state changes: a drag while the web content is scrolled is undone by
 * re-expanding, a collapse becomes a hide, and a hide dismisses the fragment.
 */
package app.profile.settings

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior
import de.tallator.bibflirt.ui.settings.WebViewBottomSheet

class SheetStateCallback(val fragment: WebViewBottomSheet, val behavior: BottomSheetBehavior<*>): BottomSheetBehavior.BottomSheetCallback() {

    override fun onStateChanged(v: View, newState: Int) {
        // With counter 0, the content at its start, the drag proceeds and the sheet can be pulled
        // down.
        if(newState == BottomSheetBehavior.STATE_DRAGGING && fragment.counter > 0) {
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
        }
        else if(newState == BottomSheetBehavior.STATE_COLLAPSED) {
            behavior.state = BottomSheetBehavior.STATE_HIDDEN
        }
        else if(newState == BottomSheetBehavior.STATE_HIDDEN) {
            fragment.dismissAllowingStateLoss()
        }
    }
    override fun onSlide(v: View, slideOffset: Float) {

    }

}
