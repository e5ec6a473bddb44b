/*
 * When invoked, puts editText's cursor at index text.length, ignoring the argument.
 */
package app.ui.input

import android.widget.EditText

internal class SelectionEndAction(private val editText: EditText, private val text: CharSequence) : (h3.c_2) -> Unit {
    override fun invoke(it: h3.c_2) = editText.setSelection(text.length)
}
