/*
 * Image span that sizes its drawable to its intrinsic bounds and draws it lower than the text
 * baseline would place it. The downward shift is 46 or 6 dp, chosen by useLargeOffset.
 */
package app.ui

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.style.DynamicDrawableSpan
import de.tallator.bibflirt.utils.DimensionUtils

/**
 * Span that draws its drawable shifted down by a fixed offset (larger when useLargeOffset is set).
 */
class CenteredDrawableSpan(private var drawable: Drawable, private val useLargeOffset: Boolean)
    : DynamicDrawableSpan(ALIGN_BASELINE) {

    init {
        drawable.apply {
            val w = intrinsicWidth
            val h = intrinsicHeight

            // Drawables without an intrinsic size report negative values, which are clamped to 0.
            setBounds(0, 0, if (w > 0) w else 0, if (h > 0) h else 0)
        }
    }

    override fun draw(canvas: Canvas, text: CharSequence, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
        // Saving and restoring the canvas keeps the translation from affecting the text drawn
        // after the span.
        canvas.save()

        canvas.translate(x, (top - drawable.bounds.top + DimensionUtils.dpToPxFloat(if (useLargeOffset) 46 else 6).toInt()).toFloat())
        drawable.draw(canvas)

        canvas.restore()
    }

    /**
     * Returning the same instance lets DynamicDrawableSpan size the span from the bounds set in
     * init.
     */
    override fun getDrawable(): Drawable {
        return drawable
    }

}
