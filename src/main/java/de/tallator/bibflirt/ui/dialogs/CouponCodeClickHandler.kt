/*
 * Click handler that reads the coupon field's current text and passes it, with the dialog, to the
 * dialog's listener when one is set.
 */
package de.tallator.bibflirt.ui.dialogs

import android.view.View
import app.binding.CouponCodeBinding

class CouponCodeClickHandler(val binding: CouponCodeBinding, val dialog: DialogFragmentCouponCode) : (View) -> Unit {
	override fun invoke(v: View) {
		val couponCode = binding.couponEt.text.toString()
		dialog.listener?.onCouponCodeEntered(couponCode, dialog)
	}
}
