/*
 * When the dialog is shown, stretches the Material bottom sheet to the full display height, opens
 * it expanded, and attaches a SheetStateCallback that decides how it closes.
 */
package app.profile.settings

import android.app.Activity
import android.content.DialogInterface
import android.util.DisplayMetrics
import android.widget.FrameLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import de.tallator.bibflirt.R
import de.tallator.bibflirt.ui.settings.WebViewBottomSheet

class FullHeightSheetListener (val fragment: WebViewBottomSheet): DialogInterface.OnShowListener {

    override fun onShow(di: DialogInterface) {
        di as BottomSheetDialog
        di.dismissWithAnimation = true
        val sheetInternal: FrameLayout ?= di.findViewById(R.id.design_bottom_sheet)
        var behavior: BottomSheetBehavior<FrameLayout> ?= null
        behavior = sheetInternal?.let { BottomSheetBehavior.from(it) }
        // With a peek height of zero, a collapsed sheet shows nothing, and SheetStateCallback
        // turns that collapse into hiding.
        behavior?.peekHeight = 0
        val parentLayout = sheetInternal?.layoutParams
        val metrics = DisplayMetrics()
        (fragment.context as Activity?)?.let {
            it.windowManager?.defaultDisplay?.getMetrics(metrics)
        }
        // If the fragment has no context, metrics is never filled and heightPixels stays 0.
        val height = metrics.heightPixels
        parentLayout?.height = height
        sheetInternal?.layoutParams = parentLayout
        behavior?.state = BottomSheetBehavior.STATE_EXPANDED
        // The callback gets this same behavior so it can change its state.
        behavior?.addBottomSheetCallback(SheetStateCallback(fragment, behavior))

    }
}
