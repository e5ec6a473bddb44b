/*
 * Callbacks that show a possibly null drawable at start, on error or with the result.
 */
package image

import android.graphics.drawable.Drawable

interface DrawableTarget {
    fun showStart(drawable: Drawable?)

    fun showError(drawable: Drawable?)

    fun showResult(drawable: Drawable?)
}
