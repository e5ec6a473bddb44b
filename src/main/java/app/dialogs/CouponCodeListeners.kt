package app.dialogs

import android.view.View
import de.tallator.bibflirt.ui.dialogs.DialogFragmentCouponCode

/** Close (x) button of the coupon dialog: closes it without redeeming. */
class CouponCodeCloseListener(private val fragment: DialogFragmentCouponCode) : (View) -> Unit {
    override fun invoke(view: View) {
        fragment.dismiss()
    }
}

/** Cancel button of the coupon dialog: closes it without redeeming. */
class CouponCodeCancelListener(private val fragment: DialogFragmentCouponCode) : (View) -> Unit {
    override fun invoke(view: View) {
        fragment.dismiss()
    }
}
