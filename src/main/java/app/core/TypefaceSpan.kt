/*
 * Sets a fixed typeface on the paint for both drawing and measuring, so measured widths match the
 * drawn text.
 */
package app.core

import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.MetricAffectingSpan

class TypefaceSpan(private val typeface: Typeface) : MetricAffectingSpan() {

    override fun updateDrawState(drawState: TextPaint) {
        applyTypeface(drawState)
    }

    override fun updateMeasureState(paint: TextPaint) {
        applyTypeface(paint)
    }

    // Fakes the bold and italic styles the paint had but the new typeface lacks
    private fun applyTypeface(textPaint: Paint) {
        val old = textPaint.typeface
        val oldStyle = old?.style ?: 0
        // Example: old style BOLD_ITALIC (3) with a BOLD (1) typeface gives 3 and not 1 = 2, so
        // only italic is faked; a paint without a typeface counts as style 0 and fakes nothing.
        val fake = oldStyle and typeface.style.inv()
        if (fake and Typeface.BOLD != 0) {
            textPaint.isFakeBoldText = true
        }
        if (fake and Typeface.ITALIC != 0) {
            textPaint.textSkewX = -0.25f
        }
        textPaint.typeface = typeface
    }
}
