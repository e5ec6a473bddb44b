/*
 * Watches the note text field and toggles the continue button and the minimum-length indicator as
 * the text crosses 50 characters. Only afterTextChanged acts: it records on the fragment whether
 * the text is non-blank and whether it is long enough, and styles the hosting activity's continue
 * button to match.
 */
package app.renmetra

import android.text.Editable
import android.text.TextWatcher
import androidx.core.content.ContextCompat
import de.tallator.bibflirt.R
import de.tallator.bibflirt.ui.compose.ComposeReconnectActivity
import de.tallator.bibflirt.ui.compose.ComposeReconnectFragment

class NoteTextWatcher(private val fragment: ComposeReconnectFragment) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int): Unit = Unit

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int): Unit = Unit

    override fun afterTextChanged(editable: Editable?) {

        // A detached fragment throws here, and so does a host that is not a
        // ComposeReconnectActivity.
        val activity = (fragment.activity!! as ComposeReconnectActivity)

        fragment.hasText = editable.isNullOrBlank().not()

        // Length counts whitespace, so 50 spaces set textEnough to true while hasText stays false.
        if (editable != null && editable.length >= 50) {
            fragment.textEnough = true
            activity.binding.continueBtn.setTextColor(ContextCompat.getColor(fragment.context!!, R.color.white))
            activity.binding.continueBtn.isActivated = true
            fragment.binding.minLengthIndicator.isActivated = true
        } else {
            fragment.textEnough = false
            activity.binding.continueBtn.setTextColor(ContextCompat.getColor(fragment.context!!, R.color.white_50_percent))
            activity.binding.continueBtn.isActivated = false
            fragment.binding.minLengthIndicator.isActivated = false
        }
    }
}
