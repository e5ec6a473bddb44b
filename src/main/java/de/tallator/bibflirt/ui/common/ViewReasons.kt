/*
 * Draws a list of strings as stacked rows, with the first row in its own font. Longer entries are
 * broken into two, three or four pieces, and each break is moved forward to the next space.
 * setReasons stores the entries and allocates the widths array. onDraw derives one row pitch from
 * the tallest entry plus 10 px and paddingTop, and commonHeight uses the same pitch to report a
 * total height. The entries, the scratch rect and the widths are marked @State and pass through
 * StateSaver when the view saves and restores its state.
 */
package de.tallator.bibflirt.ui.common

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.os.Parcelable
import android.util.AttributeSet
import android.view.View

import com.evernote.android.state.State
import com.evernote.android.state.StateSaver

import de.tallator.bibflirt.R
import de.tallator.bibflirt.utils.dpToPx
import de.tallator.bibflirt.utils.spToPx

import fonts.applyFont

import theme.getThemeColor

import kotlin.math.max

class ViewReasons(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    /**
     * Entries to draw, with index 0 as the heading; unset until setReasons, and commonHeight needs
     * it to be set.
     */
    @State lateinit var commons: Array<String>
    private val textPaint: Paint = Paint()
    private val firstLinePaint: Paint
    /**
     * Scratch rect that each getTextBounds call overwrites.
     */
    @State var textRect: Rect
    /**
     * One slot per entry, reallocated by setReasons.
     */
    @State lateinit var widths: FloatArray


    init {
        // Makes sure onDraw is called for this custom drawing.
        setWillNotDraw(false)
        textPaint.isAntiAlias = true
        textPaint.color = getThemeColor(R.attr.colorOnSurface)
        textPaint.strokeWidth = 3f
        textPaint.textAlign = Paint.Align.LEFT
        textPaint.applyFont(this, 1)
        textPaint.textSize = spToPx(15).toFloat()
        // Copy of textPaint that changes only the font; it is used for entry 0.
        firstLinePaint = Paint(textPaint)
        firstLinePaint.applyFont(this, 3)
        textRect = Rect()
    }

    val commonHeight: Int
        get() {
            var highest = 0
            for (common in commons) {
                textPaint.getTextBounds(common, 0, common.length, textRect)
                highest = max(highest, textRect.height())
            }
            if (highest != 0) highest += 10
            // Example: tallest bounds 20 px, paddingTop 8 and three entries give (20 + 10 + 8) * 3
            // + 8 = 122; if all entries are empty, highest stays 0 and the extra 10 is skipped.
            return (highest + paddingTop) * commons.size + paddingTop
        }

    override fun onDraw(canvas: Canvas) {
        if (!this::commons.isInitialized) return
        var highest = 0f
        for (common in commons) {
            textPaint.getTextBounds(common, 0, common.length, textRect)
            highest = max(highest, textRect.height().toFloat())
        }
        if (highest != 0f) highest += 10
        // Row pitch, 38 with the numbers above; because rowOffset starts at 1, row i's baseline is
        // at 38 * (i + 1).
        highest += paddingTop.toFloat()
        var x = 0f
        var rowOffset = 1
        var lineOffset = 0
        for (i in commons.indices) {
            textPaint.getTextBounds(commons[i], 0, commons[i].length, textRect)
            var newX = textRect.width().toFloat() + (if (i > 0) widths[i - 1] else 0f) + dpToPx(4)
            newX += dpToPx(4)
            // From the second entry on, x restarts at 0 and newX is recomputed from the text width
            // plus two 4 dp gaps.
            if (i > 0) {
                x = 0f
                newX = textRect.width().toFloat() + x + dpToPx(4) + dpToPx(4)
                rowOffset++
            }
            // Long entries are wrapped onto several lines, each break moved to the next space
            if (i == 0) {
                if (commons[i].length >= 30) {
                    val line1 = commons[i].substring(0, commons[i].length / 2)
                    val line2 = commons[i].substring(commons[i].length / 2)
                    val next = line2.indexOf(" ")
                    val finalLine1 = if (next != -1) line1 + line2.substring(0, next) else line1
                    val finalLine2 = if (next != -1) line2.substring(next + 1) else line2
                    canvas.drawText(finalLine1, x + paddingLeft, highest * rowOffset, firstLinePaint)
                    canvas.drawText(finalLine2, x + paddingLeft, highest * rowOffset + highest / 2, firstLinePaint)
                } else {
                    canvas.drawText(commons[i], x + paddingLeft, highest * rowOffset, firstLinePaint)
                }
            } else {
                // An empty heading lifts only the four-piece layout below, by a third of the
                // pitch.
                if (commons[0].length == 0) {
                    lineOffset = (highest / 3).toInt()
                }
                // Four pieces cut at quarter lengths and drawn a third of the pitch apart, so the
                // last piece lands a full pitch below the first.
                if (commons[i].length >= 100) {
                    var line1 = commons[i].substring(0, commons[i].length / 4)
                    var line2 = commons[i].substring(commons[i].length / 4, commons[i].length / 4 * 2)
                    var line3 = commons[i].substring(commons[i].length / 4 * 2, commons[i].length / 4 * 3)
                    var line4 = commons[i].substring(commons[i].length / 4 * 3)
                    // Each cut moves forward to the next space: the following piece's head up to
                    // that space joins the earlier piece, and the space itself is dropped.
                    var index = line2.indexOf(" ")
                    if (index != -1) {
                        line1 += line2.substring(0, index)
                        line2 = line2.substring(index + 1)
                    }
                    index = line3.indexOf(" ")
                    if (index != -1) {
                        line2 += line3.substring(0, index)
                        line3 = line3.substring(index + 1)
                    }
                    index = line4.indexOf(" ")
                    if (index != -1) {
                        line3 += line4.substring(0, index)
                        line4 = line4.substring(index + 1)
                    }
                    canvas.drawText(line1, x + paddingLeft, highest * rowOffset - lineOffset, textPaint)
                    canvas.drawText(line2, x + paddingLeft, highest * rowOffset + highest / 3 - lineOffset, textPaint)
                    canvas.drawText(line3, x + paddingLeft, highest * rowOffset + 2 * (highest / 3) - lineOffset, textPaint)
                    canvas.drawText(line4, x + paddingLeft, highest * rowOffset + 3 * (highest / 3) - lineOffset, textPaint)
                } else if (commons[i].length >= 70) {
                    var line1 = commons[i].substring(0, commons[i].length / 3)
                    var line2 = commons[i].substring(commons[i].length / 3, commons[i].length / 3 * 2)
                    var line3 = commons[i].substring(commons[i].length / 3 * 2)
                    var index = line2.indexOf(" ")
                    if (index != -1) {
                        line1 += line2.substring(0, index)
                        line2 = line2.substring(index + 1)
                    }
                    index = line3.indexOf(" ")
                    if (index != -1) {
                        line2 += line3.substring(0, index)
                        line3 = line3.substring(index + 1)
                    }
                    canvas.drawText(line1, x + paddingLeft, highest * rowOffset, textPaint)
                    canvas.drawText(line2, x + paddingLeft, highest * rowOffset + highest / 3, textPaint)
                    canvas.drawText(line3, x + paddingLeft, highest * rowOffset + 2 * (highest / 3), textPaint)
                } else if (commons[i].length >= 30) {
                    var line1 = commons[i].substring(0, commons[i].length / 2)
                    var line2 = commons[i].substring(commons[i].length / 2)
                    val nextSpace = line2.indexOf(" ")
                    if (nextSpace != -1) {
                        line1 += line2.substring(0, nextSpace)
                        line2 = line2.substring(nextSpace + 1)
                    }
                    canvas.drawText(line1, x + paddingLeft, highest * rowOffset, textPaint)
                    canvas.drawText(line2, x + paddingLeft, highest * rowOffset + highest / 2, textPaint)
                } else {
                    canvas.drawText(commons[i], x + paddingLeft, highest * rowOffset, textPaint)
                }
            }
            // widths[0] is never written and stays 0.
            if (i != 0) widths[i] = newX
        }
    }

    override fun onRestoreInstanceState(state: Parcelable) {
        // StateSaver restores the @State fields from the saved state and passes the rest to the
        // superclass.
        super.onRestoreInstanceState(StateSaver.restoreInstanceState(this, state))
    }

    override fun onSaveInstanceState(): Parcelable {
        // Wraps the superclass state together with the @State fields.
        return StateSaver.saveInstanceState(this, super.onSaveInstanceState())
    }

    fun setReasons(commons: Array<String>) {
        this.commons = commons
        // Allocates a fresh widths array sized to the new entries, then requests a redraw.
        widths = FloatArray(this.commons.size)
        invalidate()
    }
}
