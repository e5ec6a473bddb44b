package app.menu

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import de.tallator.bibflirt.R

/**
 * The menu's "more" choices about Boost: redeem a coupon code or read the FAQ. The choice is
 * handed to the fragment that showed the dialog ([BoostCouponListener]).
 */
class BoostCouponDialog : DialogFragment() {

    interface BoostCouponListener {
        fun onCouponClick()

        fun showFaq()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val items = arrayOf(getString(R.string.menu_redeem_coupon), getString(R.string.menu_faq))
        return AlertDialog.Builder(requireContext())
            .setItems(items) { _, which ->
                val listener = parentFragment as? BoostCouponListener ?: return@setItems
                if (which == 0) listener.onCouponClick() else listener.showFaq()
            }
            .create()
    }
}
