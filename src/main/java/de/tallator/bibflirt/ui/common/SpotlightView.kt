/*
 * Shows a full-window dimmed overlay with a circular hole around a target view, a curved line from
 * the hole to a tappable label, and a block of tip text. Launcher.show builds the view and sets
 * its markup, colors and geometry from the target's screen position. It then starts the radius and
 * tint animations, adds the view to the window's decor view and calls layoutForSize. layoutForSize
 * turns the markup into a colored span and a StaticLayout and allocates the offscreen bitmap,
 * which onDraw repaints with tint and hole each frame. A tap inside the hole or on the label fades
 * the view out, removes it and notifies the callback once.
 */
package de.tallator.bibflirt.ui.common

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.text.SpannableStringBuilder
import android.text.StaticLayout
import android.text.TextPaint
import android.text.style.ForegroundColorSpan
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

import androidx.annotation.Keep
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.fragment.app.FragmentActivity

import de.tallator.bibflirt.R
import de.tallator.bibflirt.ui.main.DejavuFragment
import de.tallator.bibflirt.utils.dpToPx
import de.tallator.bibflirt.utils.spToPx

import fonts.applyFont

import app.core.PriceFormatter

import logging.AppLog

import java.util.Locale

/**
 * Built only in code through Launcher.show; the fragment argument must implement DismissCallback,
 * because it is assigned to a field of that type.
 */
@SuppressLint("ViewConstructor")
class SpotlightView(context: Context, callback: DejavuFragment) : View(context) {
    private val callback: DismissCallback = callback
    val path = Path()
    /**
     * Set on the first accepted tap, so another tap during the 800 ms fade does not notify the
     * callback again.
     */
    private var dismissed = false

    //Animation properties
    private var bgColor: Int
    /**
     * Radius of the transparent hole; the radius animator changes it through setRadius, which also
     * redraws.
     */
    private var radius: Float = DEFAULT_VALUE.toFloat()

    //Paints
    val clearPaint: Paint
    val textPaint: TextPaint
    val labelPaint: TextPaint
    val ringPaint: Paint

    //Drawings cache, text layout and set
    lateinit var bitmap: Bitmap
    lateinit var textLayout: StaticLayout
    /**
     * Color given to every span built from the markup; it must be set before layoutForSize runs.
     */
    var highlightColor: Int = DEFAULT_VALUE
    var centerX: Float = DEFAULT_VALUE.toFloat()
    var centerY: Float = DEFAULT_VALUE.toFloat()
    var startX: Float = DEFAULT_VALUE.toFloat()
    var startY: Float = DEFAULT_VALUE.toFloat()
    var endX: Float = DEFAULT_VALUE.toFloat()
    var endY: Float = DEFAULT_VALUE.toFloat()
    var textX: Float = DEFAULT_VALUE.toFloat()
    var textY: Float = DEFAULT_VALUE.toFloat()
    /**
     * Tip text whose '/' and '*' characters mark highlight ranges; it must be set before
     * layoutForSize, which overwrites it with those markers replaced.
     */
    lateinit var markup: String
    lateinit var buttonLabel: String
    /**
     * Last laid-out size; it starts at 0, so the first layoutForSize call with a nonzero size
     * builds everything.
     */
    var viewWidth: Int = DEFAULT_VALUE
    var viewHeight: Int = DEFAULT_VALUE
    lateinit var textSpan: SpannableStringBuilder
    lateinit var bitmapCanvas: Canvas

    init {
        isClickable = true

        //Initializing colors
        bgColor = ContextCompat.getColor(getContext(), R.color.black_74)

        //Initializing paints
        clearPaint = Paint()
        clearPaint.isAntiAlias = true
        clearPaint.color = Color.WHITE
        // CLEAR mode makes every pixel this paint touches fully transparent, which is how the
        // bitmap is wiped and the hole is cut.
        clearPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)

        //text paint
        textPaint = TextPaint()
        textPaint.applyFont(this, 2)
        textPaint.isAntiAlias = true
        textPaint.color = Color.WHITE
        textPaint.isSubpixelText = true
        textPaint.textSize = spToPx(19).toFloat()
        textPaint.strokeWidth = dpToPx(1).toFloat()
        textPaint.strokeCap = Paint.Cap.ROUND

        //label paint
        labelPaint = TextPaint(textPaint)
        labelPaint.textSize = spToPx(15).toFloat()
        labelPaint.applyFont(this, 3)


        //ring paint
        ringPaint = Paint()
        ringPaint.color = ContextCompat.getColor(getContext(), R.color.white)
        ringPaint.isAntiAlias = true
        ringPaint.style = Paint.Style.STROKE
        ringPaint.strokeWidth = dpToPx(1.5f).toFloat()
        ringPaint.strokeCap = Paint.Cap.ROUND
    }

    /**
     * Creates all layouts that is required to lay on the drawing canvas
     */
    fun layoutForSize(w: Int, h: Int) {
        // Rebuilds only when the size changes, so the direct call from Launcher.show and a later
        // onSizeChanged with the same size do the work once.
        if (viewWidth != w || viewHeight != h) {
            viewWidth = w
            viewHeight = h
            // Offscreen layer holding the tint and the hole; it is recreated for each new size so
            // that it covers the whole view.
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444)
            bitmap.eraseColor(ContextCompat.getColor(context, R.color.transparent))
            bitmapCanvas = Canvas(bitmap)

            //Creating layout
            try {
                // The span is built once, because after the first pass the markup no longer
                // contains any markers.
                if (!this::textSpan.isInitialized) {
                    // Markers are located before they are blanked: for "Tap /here* to see",
                    // textMarkup1Start is 5 and textBoldMarkup1Start is 9, so the first span
                    // covers "here"; a missing '/' gives -1 + 1 = 0.
                    val textMarkup1Start: Int = markup.indexOf('/') + 1
                    val textMarkup1End: Int = markup.indexOf('/', textMarkup1Start) + 1
                    val textMarkup2Start: Int = markup.indexOf('/', textMarkup1End) + 1
                    val textMarkup2End: Int = markup.indexOf('/', textMarkup2Start) + 1
                    val textBoldMarkup1Start: Int = markup.indexOf('*')
                    val textBoldMarkup1End: Int = markup.indexOf('*', textBoldMarkup1Start + 1)
                    val textBoldMarkup2Start: Int = markup.indexOf('*', textBoldMarkup1End + 1)
                    val textBoldMarkup2End: Int = markup.indexOf('*', textBoldMarkup2Start + 1)
                    markup = markup.replace('/', '\u0000')
                    markup = markup.replace('*', '\u0000')
                    textSpan = SpannableStringBuilder(markup)
                    // If the first '/' falls at or after the first '*', or there is no '*' at all
                    // (index -1), no highlighting is applied and only a warning is logged.
                    if (textMarkup1Start < textBoldMarkup1Start) {
                        AppLog.d("onSizeChanged: %s,%s,%s,%s", textMarkup1Start, textBoldMarkup1Start, textMarkup1End, textBoldMarkup1End)
                        textSpan.setSpan(
                                ForegroundColorSpan(highlightColor), textMarkup1Start, textBoldMarkup1Start, 0x21)
                        if (textMarkup1End < textBoldMarkup1End) textSpan.setSpan(
                                ForegroundColorSpan(highlightColor), textMarkup1End, textBoldMarkup1End, 0x21)

                        //Secondary Markup
                        if (textBoldMarkup2Start > textMarkup2Start) textSpan.setSpan(
                                ForegroundColorSpan(highlightColor), textMarkup2Start, textBoldMarkup2Start, 0x21)
                        if (textBoldMarkup2End > textMarkup2End) textSpan.setSpan(
                                ForegroundColorSpan(highlightColor), textMarkup2End, textBoldMarkup2End, 0x21)
                    } else {
                        AppLog.w("Positions wrong %s, %s, %s, %s, %s", markup, textMarkup1Start,
                                textBoldMarkup1Start,
                                textMarkup1End,
                                textBoldMarkup1End)
                    }
                }
            } catch (e: Exception) {
                // Parsing errors are logged together with the markup and are not rethrown.
                AppLog.e(markup, e)
            }

            //Padding
            val padding: Float = dpToPx(48).toFloat()

            //Initializing text layout
            textLayout = StaticLayout.Builder.obtain(
                    textSpan, 0, textSpan.length, textPaint, (w - 2 * padding).toInt())
                .build()


            //text position
            textX = padding
            // Puts the label's baseline three paddings plus the text height from the top; with 1
            // dp = 1 px and a 100 px tall layout, textY = 144 + 100 = 244 and endY = 252.
            textY = 3 * padding + textLayout.height

            //Curve end placed
            endY = textY + dpToPx(8)
        }
    }

    /**
     * Draws all views
     */
    override fun onDraw(canvas: Canvas) {
        // Wipes the previous frame, fills with the current tint and punches the hole, so alpha and
        // radius animation steps show on each redraw; doing this offscreen lets the hole clear
        // only the tint, not what lies under the view.
        bitmapCanvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), clearPaint)
        bitmapCanvas.drawColor(bgColor)
        bitmapCanvas.drawCircle(centerX, centerY, radius, clearPaint)
        canvas.drawBitmap(bitmap, 0f, 0f, null)
        // The curve starts just above the hole and ends at the label, with both control points at
        // the vertical midpoint, which bends it into an S between the two x positions.
        path.moveTo(startX, startY)
        path.cubicTo(startX, (startY + endY) / 2, endX, (startY + endY) / 2, endX, endY)
        canvas.drawPath(path, ringPaint)
        canvas.drawText(buttonLabel, textX, textY, labelPaint)

        //Drawing text element
        canvas.save()
        // The tip text is drawn 48 dp from the left and 88 dp from the top.
        canvas.translate(dpToPx(48).toFloat(), dpToPx(88).toFloat())
        textLayout.draw(canvas)
        canvas.restore()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Rebuilds the layouts on resize; calls with an unchanged size return at once inside
        // layoutForSize.
        layoutForSize(w, h)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        var isValid: Boolean
        //Checking all valid locations

        //1. Circle
        var area: Float = radius
        // The hole test uses the square around the circle, so taps in its corners also count.
        isValid = event.x - centerX in -area..area && event.y - centerY in -area..area

        //2. Text element click
        if (!isValid) {
            // Label hit box: from 16 dp left of textX to 80 dp right of it, and from 32 dp above
            // the baseline to 24 dp below it.
            area = -dpToPx(16).toFloat()
            val w: Float = dpToPx(80).toFloat()
            isValid = event.x - textX in area..w && event.y - textY in -dpToPx(32).toFloat().toFloat()..dpToPx(24).toFloat()
        }

        //3. Dismiss animation and callback handling
        if (!isValid || dismissed) return true
        dismissed = true
        // Fades out over 800 ms and then detaches itself from its parent; the callback fires at
        // once, not after the fade.
        ViewCompat.animate(this).alpha(0f).setDuration(800).withEndAction {
            (parent as? ViewGroup)?.removeView(this)
        }
        callback.onDismissed()
        return true
    }

    @Keep
    fun setColorBg(color: Int) {
        bgColor = color
        invalidate()
    }

    /**
     * Target of the "radius" ObjectAnimator; setting the field and invalidating makes each
     * animation step redraw the hole.
     */
    @Keep
    fun setRadius(radius: Float) {
        this.radius = radius
        invalidate()
    }

    interface DismissCallback {
        fun onDismissed()
    }


    object Launcher {
        fun show(
                activity: FragmentActivity, view: View, padding: Float, text: String, highlightColor: Int, callback: DejavuFragment) {
            //Initializing
            val content = view.context
            val screen = SpotlightView(content, callback)
            screen.markup = text
            screen.highlightColor = highlightColor
            // The label is R.string.misc_got_it, upper-cased with the default locale.
            screen.buttonLabel = content.resources.getString(R.string.misc_got_it)
                .uppercase(Locale.getDefault())
            screen.layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

            //Position and size
            val viewPos = IntArray(2)
            view.getLocationOnScreen(viewPos)
            // Padded bounds of the target on screen; the hole is centered on them and its radius
            // is half the padded width, e.g. a 100 px wide view with padding 20 gives 70.
            val x1: Float = viewPos[0] - padding
            val y1: Float = viewPos[1] - padding
            val x2: Float = viewPos[0] + view.width + padding
            val y2: Float = viewPos[1] + view.height + padding
            screen.centerX = (x1 + x2) / 2
            screen.centerY = (y1 + y2) / 2
            val radius: Float = (x2 - x1) / 2
            // The hole starts at this value, and a1 then animates it to the computed radius over
            // one second.
            screen.radius = PriceFormatter.getScreenHeight().toFloat()
            val textWidth: Float = screen.labelPaint.measureText(screen.buttonLabel)

            //Curve
            screen.startX = screen.centerX
            screen.startY = screen.centerY - radius - dpToPx(8)
            // The curve ends under the middle of the label, whose left edge sits at the 48 dp
            // padding.
            screen.endX = dpToPx(48) + textWidth / 2

            //Animations
            val a1 = ObjectAnimator.ofFloat(
                    screen, "radius", screen.radius, radius).setDuration(1000)
            a1.start()
            // The tint fades in from transparent to the initial bgColor over the same second.
            val a2 = ObjectAnimator.ofArgb(screen, "colorBg", Color.TRANSPARENT, screen.bgColor)
                .setDuration(1000)
            a2.start()

            //Adding view
            val parent = activity.window.decorView
            (parent as ViewGroup).addView(screen)
            // Markup, highlight color and label are already set, so layout can run with the decor
            // view's current size; a later onSizeChanged with the same size is skipped.
            screen.layoutForSize(parent.width, parent.height)
        }
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
