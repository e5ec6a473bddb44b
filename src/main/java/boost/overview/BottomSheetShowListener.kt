/*
 * Expands the overview's bottom sheet to fill its parent as soon as the dialog is shown.
 */
package boost.overview

import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import de.tallator.bibflirt.R

class BottomSheetShowListener(val dialog: BoostedOverviewDialog) : DialogInterface.OnShowListener {
    override fun onShow(di: DialogInterface) {
        // The cast fails unless this listener is attached to a BottomSheetDialog.
        val bottomSheetDialog = di as BottomSheetDialog
        val bottomSheet = bottomSheetDialog.findViewById<View>(R.id.design_bottom_sheet)
        // If no design_bottom_sheet view is found, the sheet is left unchanged.
        bottomSheet?.let { sheet ->
            val behavior = BottomSheetBehavior.from(sheet)
            val layoutParams = sheet.layoutParams
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
            // Reassigning the params makes the sheet request a new layout with the MATCH_PARENT
            // height, and STATE_EXPANDED then opens it fully instead of at peek height.
            sheet.layoutParams = layoutParams
            behavior.state = BottomSheetBehavior.STATE_EXPANDED

        }
    }
}
