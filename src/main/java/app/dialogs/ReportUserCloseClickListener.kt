/*
 * Dismisses the report user dialog when its close view is tapped.
 */
package app.dialogs

import android.view.View
import de.tallator.bibflirt.ui.dialogs.DialogFragmentReportUser

class ReportUserCloseClickListener(val dialog: DialogFragmentReportUser): (View) -> Unit {
    override fun invoke(view: View) {
         dialog.dismiss()
    }
}
