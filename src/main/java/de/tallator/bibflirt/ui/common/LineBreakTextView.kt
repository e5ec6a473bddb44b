/*
 * A text view whose measured width shrinks to fit its widest laid-out line, so wrapped text leaves
 * no trailing blank space on the right.
 */
package de.tallator.bibflirt.ui.common

import android.content.Context
import android.text.Layout
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

class LineBreakTextView : AppCompatTextView {

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs, android.R.attr.textViewStyle)

    // Not usable: always throws before the view is created
    constructor() : super(throw NullPointerException())

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val layout = layout

        // If no layout exists yet, the measurement from super is kept unchanged.
        layout?.let {
            val lines = layout.lineCount
            var textWidth = 0f
            for (i in 0 until lines) {
                if (layout.getLineWidth(i) > textWidth) {
                    textWidth = layout.getLineWidth(i)
                }
            }

            // Example: line widths 120.3 and 98 with compound paddings of 8 and 8 give ceil(120.3)
            // + 16 = 137. The height from super is kept.
            setMeasuredDimension(
                Math.ceil(textWidth.toDouble()).toInt() +
                        compoundPaddingStart +
                        compoundPaddingEnd,
                measuredHeight
            )
        }
    }
}
