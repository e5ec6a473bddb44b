/*
 * Dialog callback that posts a ShowKeyboardRunnable to the stored dialog's edit text, so it runs
 * later from the view's message queue.
 */
package textinput

import ce.Helpers
import dialog.style.BaseDialog

internal class ShowKeyboardAction(private val target: BaseDialog) : (BaseDialog) -> Unit {
    override fun invoke(dialog: BaseDialog) {
        val field = Helpers.editText(target)
        field.post(ShowKeyboardRunnable(field, target))
    }
}
