package theme

import android.content.Context
import shared.resolveColorAttr

/** The colour the theme attribute [attr] resolves to in [context]'s theme, or [default]. */
fun resolveThemeColor(context: Context, attr: Int, default: Int): Int = context.resolveColorAttr(attr, default)
