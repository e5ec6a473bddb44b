/*
 * Mirrors the edited text into the fragment's hasText and textLimitReached flags and into the
 * activity's charLimit view and the fragment's nextButton. Text of 50 or more characters activates
 * both views with a white counter; anything shorter deactivates them and tints the counter
 * white_50.
 */
package ui.compose.callbacks

import android.text.Editable
import android.text.TextWatcher
import androidx.core.content.ContextCompat
import de.tallator.bibflirt.R
import de.tallator.bibflirt.ui.compose.ComposeSocializeActivity
import de.tallator.bibflirt.ui.compose.ComposeSocializeFragment

class ComposeSocializeTextWatcher(private val fragment: ComposeSocializeFragment) : TextWatcher {
    override fun afterTextChanged(editable: Editable?) {
        // Throws unless the fragment is attached to a ComposeSocializeActivity.
        val activity = fragment.activity!!
        activity as ComposeSocializeActivity

        fragment.hasText = !editable.isNullOrBlank()

        // Null text is treated as length 0, so blank or missing input always takes the else
        // branch.
        if (editable?.length ?: 0 >= 50) {
            fragment.textLimitReached = true
            activity.binding.charLimit.setTextColor(ContextCompat.getColor(fragment.context!!, R.color.white))
            activity.binding.charLimit.isActivated = true
            fragment.binding.nextButton.isActivated = true
        } else {
            fragment.textLimitReached = false
            activity.binding.charLimit.setTextColor(ContextCompat.getColor(fragment.context!!, R.color.white_50))
            activity.binding.charLimit.isActivated = false
            fragment.binding.nextButton.isActivated = false
        }
    }

    override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) = Unit

    override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) = Unit
}
