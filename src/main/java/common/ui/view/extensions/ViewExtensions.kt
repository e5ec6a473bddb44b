package common.ui.view.extensions

import android.content.res.Resources
import android.view.View
import app.core.DebouncedClickListener2
import kotlin.math.roundToInt

/** This many dp in pixels of the screen density. */
val Int.px: Int
    get() = (this * Resources.getSystem().displayMetrics.density).roundToInt()

/** A click listener that ignores clicks following too closely on one another. */
fun View.setSafeOnClickListener(onSafeClick: (View) -> Unit) {
    setOnClickListener(DebouncedClickListener2(onSafeClick))
}
