/*
 * When the bottom sheet dialog is shown, it stretches the sheet to the display height, sets the
 * peek height to zero, and opens the sheet fully expanded. It then attaches a
 * BottomSheetSlideListener that gets the behavior and the fragment. If the design_bottom_sheet
 * view is missing, every null-checked step is skipped and only the dismiss animation is set.
 */
package app.profile.other

import android.content.DialogInterface
import android.util.DisplayMetrics
import android.view.ViewGroup
import android.widget.FrameLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import de.tallator.bibflirt.R
import de.tallator.bibflirt.ui.profile.other.OtherProfileFragment

class BottomSheetShowListener(private val fragment: OtherProfileFragment) : DialogInterface.OnShowListener {
    override fun onShow(di: DialogInterface) {
        (di as BottomSheetDialog).apply {
            dismissWithAnimation = true
            val bottomSheet = findViewById<FrameLayout>(R.id.design_bottom_sheet)
            val bottomSheetBehavior: BottomSheetBehavior<*>? = bottomSheet?.let {
                BottomSheetBehavior.from(it)
            }
            // A peek height of zero means a collapsed sheet shows no partial strip.
            bottomSheetBehavior?.peekHeight = 0
            val layoutParams: ViewGroup.LayoutParams? = bottomSheet?.layoutParams
            val displayMetrics = DisplayMetrics()
            fragment.requireActivity().windowManager?.defaultDisplay?.getMetrics(displayMetrics)
            // A fresh DisplayMetrics starts at zero, so the height stays 0 if the window manager
            // or display is null.
            layoutParams?.height = displayMetrics.heightPixels
            bottomSheet?.layoutParams = layoutParams
            bottomSheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
            if (bottomSheetBehavior != null) {
                // The callback is added after the expanded state is set.
                bottomSheetBehavior.addBottomSheetCallback(BottomSheetSlideListener(bottomSheetBehavior, fragment))
            }
        }
    }

}
