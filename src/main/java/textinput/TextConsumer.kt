/*
 * Dialog callback that passes the stored dialog and its current input text, or an empty string
 * when the text is null, to the given callback.
 */
package textinput

import ce.Helpers
import dialog.style.BaseDialog

internal class TextConsumer(
    private val target: BaseDialog,
    private val callback: (BaseDialog, CharSequence) -> Unit
) : (BaseDialog) -> Unit {
    override fun invoke(dialog: BaseDialog) {
        callback.invoke(target, Helpers.editText(target).text ?: "")
    }
}
