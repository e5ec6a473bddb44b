package theme

import android.view.View
import com.google.android.material.color.MaterialColors

/** The colour a theme attribute resolves to in this view's theme (throws when the theme lacks it). */
fun View.getThemeColor(attr: Int): Int = MaterialColors.getColor(this, attr)
