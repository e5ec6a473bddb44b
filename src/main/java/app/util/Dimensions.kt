package app.util

import android.content.Context
import android.util.TypedValue
import kotlin.math.roundToInt

/** Converts density-independent pixels to pixels for the given context's display. */
object Dimensions {
    fun toPx(dp: Int, context: Context): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), context.resources.displayMetrics).roundToInt()
}

/** This many dp in pixels, e.g. `40.dpToPx(context)`. */
fun Int.dpToPx(context: Context): Int = Dimensions.toPx(this, context)
