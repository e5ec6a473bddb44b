package de.tallator.bibflirt.utils

import android.text.SpannableString
import android.text.style.URLSpan
import android.util.TypedValue
import android.widget.TextView

/**
 * Converts using the current display metrics, so the result depends on the user's font scale.
 */
fun Int.spToPx(): Float {
    return TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_SP,
        this.toFloat(),
        (app.core.PriceFormatter.instance).resources.displayMetrics
    )
}

@Deprecated("Same as dpToPx in DimensionUtils.kt, which callers get", level = DeprecationLevel.HIDDEN)
fun Number.dpToPx() = TypedValue.applyDimension(
    TypedValue.COMPLEX_UNIT_DIP,
    this.toFloat(),
    (app.core.PriceFormatter.instance).resources.displayMetrics
)

// Replaces the link spans of the view's text with spans drawn without underline
fun removeLinkUnderlines(view: TextView) {
    val s = SpannableString(view.text)
    val spans = s.getSpans(0, s.length, URLSpan::class.java)
    for (span in spans) {
        // Read the bounds before removing the span; a removed span reports -1 for both.
        val start = s.getSpanStart(span)
        val end = s.getSpanEnd(span)
        s.removeSpan(span)
        val uSpan = URLSpanNoUnderline(span.url)
        s.setSpan(uSpan, start, end, 0)
    }
    // The spans were changed on a copy, so the view changes only once the text is set back.
    view.text = s
}
