/*
 * Keeps the send button in step with the message input, acting only after each change. Non-blank
 * text sets the default icon but enables the button only once dejavu is loaded. Null or blank text
 * disables the button and greys it.
 */
package app.dm

import android.text.Editable
import android.text.TextWatcher
import de.tallator.bibflirt.R
import de.tallator.bibflirt.ui.dm.DirectMessageFragment

internal class DmTextWatcher(private val fragment: DirectMessageFragment) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
    }

    override fun afterTextChanged(editable: Editable?) {
        if (editable != null && !editable.toString().isBlank()) {
            // Text typed before the profile loads shows the default icon while staying disabled.
            fragment.binding.sendButton.isEnabled = fragment.dejavu != null
            fragment.binding.sendButton.setImageResource(R.drawable.ic_send_default_24dp)
        } else {
            fragment.binding.sendButton.isEnabled = false
            fragment.binding.sendButton.setImageResource(R.drawable.ic_send_grey_24dp)
        }
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
    }
}
