package de.tallator.bibflirt.ui.profile.my

import android.view.View
import de.tallator.bibflirt.R

/**
 * The about text's character counter shows while the field has focus (with the current length)
 * and hides when it loses focus.
 */
class AboutFocusListener(private val fragment: ProfileFragment) : View.OnFocusChangeListener {
    override fun onFocusChange(view: View, hasFocus: Boolean) {
        val counter = fragment.binding.textLeftTv
        if (hasFocus) {
            counter.text = view.resources.getString(R.string.fragment_profile_text_left, fragment.binding.aboutEt.length())
            counter.visibility = View.VISIBLE
        } else {
            counter.visibility = View.GONE
        }
    }
}
