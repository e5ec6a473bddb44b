package app.dialog

import android.view.View
import app.util.isFragmentActive

class CancelClickAction(val dialog: GeneralDialogFragment): (View) -> Unit {
    override operator fun invoke(view: View) {
        val fragment = dialog
        // GeneralDialogFragment sets this on the big positive button, so it runs positiveAction like
        // ConfirmClickAction does for the small one.
        if (fragment.isFragmentActive()) fragment.positiveAction()
        fragment.dismissAllowingStateLoss()
    }
}
