/*
 * Text-change callback for an input dialog that keeps the positive button's enabled state in line
 * with the input, then forwards the text. Without lengthCheck, the button follows whether the text
 * is non-empty. A set maxLength lets the input layout's counter limit override that result.
 */
package textinput

import ce.Helpers
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.setActionButtonEnabled
import dialog.style.BaseDialog

internal class InputLengthWatcher(
    private val target: BaseDialog,
    private val lengthCheck: Boolean,
    private val maxLength: Int?,
    private val skipCallback: Boolean,
    private val onChange: ((BaseDialog, CharSequence) -> Unit)?
) : (CharSequence) -> Unit {
    override fun invoke(sequence: CharSequence) {
        if (!lengthCheck) {
            target.setActionButtonEnabled(WhichButton.POSITIVE, sequence.isNotEmpty())
        }

        if (null != maxLength) {
            val contentLength = Helpers.editText(target).text?.length ?: 0
            // With lengthCheck off, an empty field keeps the earlier result. For example, a
            // counter max of 10 disables the button at 12 characters and enables it at 10. A max
            // of zero or less skips this check.
            if (lengthCheck || 0 != contentLength) {
                val max = Helpers.textInputLayout(target).counterMaxLength
                if (0 < max) {
                    target.setActionButtonEnabled(WhichButton.POSITIVE, contentLength <= max)
                }
            }
        }

        if (!skipCallback) {
            onChange?.invoke(target, sequence)
        }
    }
}
