/*
 * An edit text that ties its cursor visibility to the Boolean passed by observeGlobalLayout while
 * attached to a window, and removes the shared globalLayoutListener when detached. Both steps are
 * skipped in the layout editor preview, where isInEditMode is true.
 */
package de.tallator.bibflirt.ui.common

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText
import de.tallator.bibflirt.R
import core.globalLayoutListener
import core.observeKeyboard as observeGlobalLayout

class CursorBlinkEditText(
        context: Context,
        attrs: AttributeSet?
) : AppCompatEditText(context, attrs, R.attr.editTextStyle) {

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (!isInEditMode) this.observeGlobalLayout { this.isCursorVisible = it }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (!isInEditMode) {
            try {
                // Any exception thrown while removing the listener is caught and dropped, so
                // detaching still completes.
                viewTreeObserver?.removeOnGlobalLayoutListener(globalLayoutListener)
            } catch (ignored: Exception) {
            }
        }
    }
}
