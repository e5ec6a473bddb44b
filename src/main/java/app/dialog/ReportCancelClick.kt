/*
 * Closes the report dialog on click, without sending a report.
 */
package app.dialog

import android.view.View
import de.tallator.bibflirt.ui.dialogs.DialogFragmentReportUser

class ReportCancelClick(val dialog: DialogFragmentReportUser): (View) -> Unit {
    override operator fun invoke(view: View) {
        dialog.dismiss()
    }
}
