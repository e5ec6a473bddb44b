/*
 * Keeps the send button in step with the message field after each edit. Blank or null text
 * disables the button and shows the black send icon. Otherwise it shows the default icon and
 * enables the button only once hyperDejavu is loaded.
 */
package app.directmessage

import android.text.Editable
import android.text.TextWatcher
import de.tallator.bibflirt.R
import de.tallator.bibflirt.ui.dm.DirectMessageFragment

internal class SendButtonTextWatcher(
    private val fragment: DirectMessageFragment
) : TextWatcher {
    override fun afterTextChanged(s: Editable?) {
        // Whitespace-only input counts as blank: three spaces, for example, disable the button.
        val isBlank = if (s != null) s.toString().isBlank() else true
        if (isBlank) {
            val binding = fragment.binding
            val button = binding.sendBtn
            button.setEnabled(false)
            val binding2 = fragment.binding
            val button2 = binding2.sendBtn
            button2.setImageResource(R.drawable.ic_send_black_12_24dp)
        } else {
            val binding3 = fragment.binding
            val button3 = binding3.sendBtn
            val hyperDejavu = fragment.hyperDejavu
            // Without a loaded profile the button stays disabled even with text;
            // FetchProfileCoroutine enables it later.
            button3.setEnabled(hyperDejavu != null)
            val binding4 = fragment.binding
            val button4 = binding4.sendBtn
            button4.setImageResource(R.drawable.ic_send_default_24dp)
        }
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
    }
}
