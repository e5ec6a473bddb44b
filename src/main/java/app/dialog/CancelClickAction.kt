package app.dialog

import android.view.View
import app.util.isFragmentActive

class CancelClickAction(val dialog: GeneralDialogFragment): (View) -> Unit {
    override operator fun invoke(view: View) {
        val fragment = dialog
        // This also calls positiveAction, so cancel and confirm behave the same here.
        if (fragment.isFragmentActive()) fragment.positiveAction()
        fragment.dismissAllowingStateLoss()
    }
}
