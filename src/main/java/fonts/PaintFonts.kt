package fonts

import android.graphics.Paint
import android.graphics.Typeface
import android.view.View

/**
 * Sets the app's text face on this paint for [view]'s text: style 1 regular, 2 medium, 3 bold;
 * other styles keep the default face.
 */
fun Paint.applyFont(@Suppress("UNUSED_PARAMETER") view: View, fontStyle: Int) {
    typeface = when (fontStyle) {
        1 -> Typeface.create("sans-serif", Typeface.NORMAL)
        2 -> Typeface.create("sans-serif-medium", Typeface.NORMAL)
        3 -> Typeface.create("sans-serif", Typeface.BOLD)
        else -> Typeface.DEFAULT
    }
}
