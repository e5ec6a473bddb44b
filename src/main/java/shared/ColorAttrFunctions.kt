package shared

import android.content.Context

/** The colour a theme attribute resolves to in [context]'s theme, or [default]. */
fun resolveColorAttr(context: Context, attr: Int, default: Int): Int = context.resolveColorAttr(attr, default)

/** The colour a theme attribute resolves to (see [resolveColorAttr]). */
fun getColorFromAttr(context: Context, attr: Int, default: Int): Int = context.resolveColorAttr(attr, default)
