package ui

import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

/**
 * Sets a text colour from a colour resource, resolved with the fragment's context. Used by the
 * credits screen to mark the selected package.
 */
object TextColorHelper {
    fun setTextColor(fragment: Fragment, @ColorRes colorRes: Int, textView: TextView) {
        textView.setTextColor(ContextCompat.getColor(fragment.requireContext(), colorRes))
    }
}
