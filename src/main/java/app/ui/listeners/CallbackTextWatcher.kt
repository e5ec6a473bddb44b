package app.ui.listeners

import android.text.Editable
import android.text.TextWatcher

/**
 * Ein TextWatcher, der bei jeder Textänderung einen Callback mit dem aktuellen Text auslöst.
 */
class CallbackTextWatcher(val callback: (text: CharSequence) -> Unit) : TextWatcher {
    override fun afterTextChanged(s: Editable) {}

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(
        s: CharSequence,
        start: Int,
        before: Int,
        count: Int
    ) {
        // Fires on every change with the whole current text, not only the changed range.
        callback(s)
    }
}
