/*
 * Dialog callback that places the field's cursor at the end of the given text.
 */
package textinput

import android.widget.EditText
import dialog.style.BaseDialog

internal class CursorToEndAction(
    private val editText: EditText,
    private val text: CharSequence
) : (BaseDialog) -> Unit {
    override fun invoke(dialog: BaseDialog) {
        editText.setSelection(text.length)
    }
}
