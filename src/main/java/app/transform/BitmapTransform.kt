/*
 * Contract for a suspending Bitmap transformation to a given size, plus a cacheKey string.
 */
package app.transform

import android.graphics.Bitmap
import c3.i_2

interface BitmapTransform {
    suspend fun transform(source: Bitmap, size: i_2): Bitmap

    fun cacheKey(): String
}
