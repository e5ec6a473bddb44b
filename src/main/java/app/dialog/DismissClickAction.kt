/*
 * Runs the dialog's negativeAction only while its fragment is active, then dismisses it allowing
 * state loss.
 */
package app.dialog

import android.view.View
import app.util.isFragmentActive

class DismissClickAction(val dialog: GeneralDialogFragment): (View) -> Unit {
    override operator fun invoke(view: View) {
        val dialog = dialog
        if (dialog.isFragmentActive()) dialog.negativeAction()
        dialog.dismissAllowingStateLoss()
    }
}
