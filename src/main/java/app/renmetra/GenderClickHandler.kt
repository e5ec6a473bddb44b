/*
 * Click handler for the three gender buttons: it activates only the clicked view, writes the
 * matching gender string into the post built by the fragment's callback, and then reports that
 * value through onGenderChanged.
 */
package app.renmetra

import android.view.View
import de.tallator.bibflirt.R
import de.tallator.bibflirt.ui.compose.ComposeReconnectFragment

class GenderClickHandler(private val fragment: ComposeReconnectFragment) : (View) -> Unit {

    override fun invoke(view: View) {
        with(fragment) {
            // Clearing all three first leaves exactly one button activated after each click.
            binding.men.isActivated = false
            binding.women.isActivated = false
            binding.anyGender.isActivated = false
            view.isActivated = true
            // Only the men, women and any-gender ids map to a gender; any other view throws.
            callback.buildPost().form.gender = when (view.id) {
                R.id.men -> "male"
                R.id.women -> "female"
                R.id.anyGender -> "both"
                else -> throw RuntimeException()
            }
            callback.onGenderChanged(callback.buildPost().form.gender)
        }
    }
}
