/*
 * Text span that draws a drawable inline at its intrinsic size and shifts it down from the line
 * top by a fixed sp offset. getDrawable returns that same drawable to DynamicDrawableSpan, whose
 * size measurement reads these bounds.
 */
package app.ui.hyper

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.style.DynamicDrawableSpan
import de.tallator.bibflirt.utils.spToPx

class DrawableSpan(drawable: Drawable) : DynamicDrawableSpan(DynamicDrawableSpan.ALIGN_BASELINE) {

    private var drawable: Drawable

    private val isLarge: Boolean = false

    init {
        val width = drawable.intrinsicWidth
        val height = drawable.intrinsicHeight

        this.drawable = drawable

        // A drawable with no intrinsic size reports -1, so negative sizes are clamped to 0 to keep
        // the bounds from being inverted.
        this.drawable.setBounds(0, 0, if (width > 0) width else 0, if (height > 0) height else 0)
    }

    override fun draw(
        canvas: Canvas, text: CharSequence,
        start: Int, end: Int,
        x: Float, top: Int, y: Int, bottom: Int, paint: Paint
    ) {

        // Save and restore keep the translation from affecting later drawing on the shared canvas.
        canvas.save()

        // With isLarge false the 6 sp branch is taken, and bounds.top is 0; for example, top 10
        // plus 6 sp at 18 px gives transY 28, truncated to Int.
        val transY = top - drawable.bounds.top + (if (isLarge) 46.spToPx() else 6.spToPx()).toInt()

        canvas.translate(x, transY.toFloat())
        drawable.draw(canvas)
        canvas.restore()
    }

    override fun getDrawable(): Drawable {
        return drawable
    }
}
