/*
 * Looks up a typeface for a numeric font style inside withContext and sets it on a Paint, adding
 * bold for style 3; lookup failures are logged and leave a null typeface.
 */
package api

import android.content.Context
import android.graphics.Paint
import android.graphics.Typeface
import android.view.View
import kotlinx.coroutines.withContext
import logging.AppLog

suspend fun View.applyFont(fontStyle: Int, paint: Paint) {
    val typeface = withContext(hd.l0_2.c) { getTypeface(context, fontStyle) }
    // With a null typeface, style 3 gets the default family in bold and other styles set null on
    // the Paint.
    paint.typeface = if (fontStyle == 3) Typeface.create(typeface, Typeface.BOLD) else typeface
}

private fun getTypeface(context: Context, fontStyle: Int): Typeface? {
    var typeface: Typeface? = null

    try {
        val font = androidx.viewpager2.adapter.a_2.b(fontStyle)
        typeface = e0.f_2.a(font, context)
    } catch (e: Exception) {
        AppLog.e(null, e)
    }

    return typeface
}
