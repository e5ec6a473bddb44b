/*
 * Runs the dialog's positiveAction only while its fragment is active, then dismisses it allowing
 * state loss.
 */
package app.dialog

import android.view.View
import app.util.isFragmentActive

class ConfirmClickAction(val dialog: GeneralDialogFragment): (View) -> Unit {
    override operator fun invoke(view: View) {
        val fragment = dialog
        if (fragment.isFragmentActive()) fragment.positiveAction()
        fragment.dismissAllowingStateLoss()
    }
}
