package app.shared.core.utils

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.Toast
import androidx.annotation.StringRes

/** Puts [text] on the clipboard; false when there is no clipboard service. */
fun Context.copyToClipboard(text: CharSequence): Boolean {
    val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager ?: return false
    clipboard.setPrimaryClip(ClipData.newPlainText(null, text))
    return true
}

/** Runs [action] with the clicked view on each click. */
fun View.onClick(action: (View) -> Unit) = setOnClickListener(action)

/** Shows the string [id] as a short toast. */
fun Context.toast(@StringRes id: Int) = Toast.makeText(this, id, Toast.LENGTH_SHORT).show()
