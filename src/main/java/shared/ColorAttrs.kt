package shared

import android.content.Context
import android.util.TypedValue
import android.view.View
import androidx.core.content.ContextCompat

/** The colour a theme attribute (e.g. R.attr.colorPrimary) resolves to, or [default]. */
fun Context.resolveColorAttr(attr: Int, default: Int): Int {
    val value = TypedValue()
    if (!theme.resolveAttribute(attr, value, true)) return default
    return if (value.resourceId != 0) ContextCompat.getColor(this, value.resourceId) else value.data
}

/** The colour a theme attribute resolves to in this view's theme (black when it is not set). */
fun View.attrColor(attr: Int): Int = context.resolveColorAttr(attr, 0xFF000000.toInt())

/** The colour a theme attribute resolves to in the fragment's theme, or [default]. */
fun androidx.fragment.app.Fragment.resolveColorAttr(attr: Int, default: Int): Int = requireContext().resolveColorAttr(attr, default)

/** The colour a theme attribute resolves to (see [resolveColorAttr]). */
fun Context.getColorFromAttr(attr: Int, default: Int): Int = resolveColorAttr(attr, default)
