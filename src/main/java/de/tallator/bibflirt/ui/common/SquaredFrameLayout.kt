/*
 * Forces a square layout: after the normal measure pass, the measured width is reused as the
 * height, so a 300-pixel-wide frame is also 300 pixels tall.
 */
package de.tallator.bibflirt.ui.common

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class SquaredFrameLayout : FrameLayout {

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val width = measuredWidth
        setMeasuredDimension(width, width)
    }
}
