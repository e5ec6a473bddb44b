package app.profile.other

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior
import de.tallator.bibflirt.ui.profile.other.OtherProfileFragment

/**
 * The profile sheet has no collapsed state (peek height 0): pulling it down past collapsed hides it,
 * and a hidden sheet closes the profile.
 */
class BottomSheetSlideListener(
    private val behavior: BottomSheetBehavior<*>,
    private val fragment: OtherProfileFragment,
) : BottomSheetBehavior.BottomSheetCallback() {
    override fun onStateChanged(bottomSheet: View, newState: Int) {
        when (newState) {
            BottomSheetBehavior.STATE_COLLAPSED -> behavior.state = BottomSheetBehavior.STATE_HIDDEN
            BottomSheetBehavior.STATE_HIDDEN -> if (fragment.isAdded) fragment.dismissAllowingStateLoss()
        }
    }

    override fun onSlide(bottomSheet: View, slideOffset: Float) = Unit
}
