/*
 * Dismisses the report user dialog when its cancel view is tapped.
 */
package app.dialogs

import android.view.View
import de.tallator.bibflirt.ui.dialogs.DialogFragmentReportUser

class ReportUserCancelClickListener(val dialog: DialogFragmentReportUser): (View) -> Unit {
    override fun invoke(view: View) {
         dialog.dismiss()
    }
}
