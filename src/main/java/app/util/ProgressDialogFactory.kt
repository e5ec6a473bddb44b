/*
 * Builds a Material alert dialog around the inflated progress layout. A message makes its text
 * visible and selects the standard dialog style; without one, the transparent style is used.
 */
package app.util

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import de.tallator.bibflirt.R
import de.tallator.bibflirt.databinding.DialogProgressBinding

object ProgressDialogFactory {

    fun createProgressDialog(
            context: Context,
            message: CharSequence? = null,
            cancelable: Boolean = false
    ): Dialog {
        val binding = DialogProgressBinding.inflate(context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
        // Without a message, the text view keeps the visibility set in the layout.
        if (message != null) {
            binding.text.visibility = View.VISIBLE
            binding.text.text = message
        }

        val styleResId = if (message != null) {
            R.style.MaterialAlertDialog
        } else {
            R.style.MaterialAlertDialog_Transparent
        }

        // The dialog is only created here, not shown, so the caller must call show().
        return MaterialAlertDialogBuilder(context, styleResId)
                .setView(binding.root)
                .setCancelable(cancelable)
                .create()
    }
}
