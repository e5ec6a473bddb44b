package app.ui

import android.graphics.Typeface
import android.widget.TextView

/*
 * Written for the build: the map zoom screen marks the selected encounter with this helper,
 * which the first commit lacks.
 */
object ItemHighlighter {
    /** Shows [view] as the selected item (bold). */
    fun highlight(view: TextView) {
        view.setTypeface(view.typeface, Typeface.BOLD)
    }

    /** Shows [view] as not selected again. */
    fun unhighlight(view: TextView) {
        view.typeface = Typeface.create(view.typeface, Typeface.NORMAL)
    }
}
