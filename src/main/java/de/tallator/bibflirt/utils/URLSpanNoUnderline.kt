package de.tallator.bibflirt.utils

import android.text.TextPaint
import android.text.style.URLSpan

/**
 * `URLSpan` variant that draws links without the underline.
 */
internal class URLSpanNoUnderline(url: String?) : URLSpan(url) {
    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        // Set after super, which turns the underline on, so this override wins.
        ds.isUnderlineText = false
    }
}
