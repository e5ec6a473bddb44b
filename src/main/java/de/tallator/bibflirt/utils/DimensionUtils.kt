package de.tallator.bibflirt.utils

import android.text.Spannable
import android.text.SpannableString
import android.text.style.URLSpan
import android.util.TypedValue
import android.widget.TextView
import app.core.AppContextHolder.context as globalContext

/**
 * At density 2.0, 16 dp gives 32 px.
 */
fun Number.dpToPx(): Float {
    val px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this.toFloat(), globalContext.resources.displayMetrics)
    return px
}

/**
 * Unlike dpToPx, the result also follows the user's font scale.
 */
fun Number.spToPx(): Float {
    val px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, this.toFloat(), globalContext.resources.displayMetrics)
    return px
}

/**
 * This method extract hyperlinks inside a TextView and strips it also
 * of their underline. It uses an URLSpanNoUnderline class, which is
 * a URLSpan class but with no underline.
 *
 * @param view The TextView object
 *
 * USAGE:
 * removeUnderlines(mMyTextView);
 * removeUnderlines(mMyTextView2);
 * removeUnderlines(mMyTextView3);
 */
fun removeUnderlines(view: TextView) {
    // Works on a copy, so the changed spans show only after the text is set back below.
    val s: Spannable = SpannableString(view.text)
    val spans = s.getSpans(0, s.length, URLSpan::class.java)
    for (span in spans) {
        val start = s.getSpanStart(span)
        val end = s.getSpanEnd(span)
        s.removeSpan(span)
        val span2 = URLSpanNoUnderline(span.url)
        // Same range as the removed span, so the clickable area does not change.
        s.setSpan(span2, start, end, 0)
    }
    view.text = s
}
