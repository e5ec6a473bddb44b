/*
 * Handles taps on the gender buttons by activating only the tapped view, storing the mapped gender
 * string on the activity's note and reporting it through onGenderChanged.
 */
package de.tallator.bibflirt.ui.compose

import android.view.View
import de.tallator.bibflirt.R

class GenderClickListener(private val fragment: ComposeSocializeFragment) : (View) -> Unit {

    override fun invoke(view: View) {
        with (fragment) {
            binding.menBtn.isActivated   = false
            binding.womenBtn.isActivated = false
            binding.bothBtn.isActivated  = false

            view.isActivated = true

            val gender = evaluateGender(view.id)
            callback.getNote().form.gender = gender

            callback.onGenderChanged(gender)

        }
    }

    /**
     * Ids other than men, women and both throw a RuntimeException.
     */
    private fun evaluateGender(artifact: Int) = when (artifact) {
        R.id.men   -> { "male" }
        R.id.women -> { "female" }
        R.id.both  -> { "both" }
        else        -> { throw RuntimeException() }
    }
}
