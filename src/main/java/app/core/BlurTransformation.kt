package app.core

import android.content.ContextWrapper
import android.graphics.Bitmap
import coil.size.Size
import coil.transform.Transformation

/**
 * Coil transformation that blurs a picture (the teaser picture of the direct-message screen): the
 * bitmap is shrunk by [sampling], box-blurred with [radius] pixels (of the shrunk bitmap, at most
 * 25) and returned at the shrunk size; the image view scales it up again.
 */
class BlurTransformation(
    @Suppress("unused") private val context: ContextWrapper,
    private val radius: Float = 10f,
    private val sampling: Float = 1f,
) : Transformation {

    override val cacheKey: String = "${BlurTransformation::class.java.name}-$radius-$sampling"

    override suspend fun transform(input: Bitmap, size: Size): Bitmap {
        val w = maxOf(1, (input.width / sampling).toInt())
        val h = maxOf(1, (input.height / sampling).toInt())
        val small = Bitmap.createScaledBitmap(input, w, h, true).copy(Bitmap.Config.ARGB_8888, true)
        val r = radius.toInt().coerceIn(1, 25)
        val px = IntArray(w * h)
        small.getPixels(px, 0, w, 0, 0, w, h)
        boxBlur(px, w, h, r, horizontal = true)
        boxBlur(px, w, h, r, horizontal = false)
        small.setPixels(px, 0, w, 0, 0, w, h)
        return small
    }

    // One pass of a box blur along rows or columns, averaging each channel over 2r+1 pixels.
    private fun boxBlur(px: IntArray, w: Int, h: Int, r: Int, horizontal: Boolean) {
        val lines = if (horizontal) h else w
        val len = if (horizontal) w else h
        val line = IntArray(len)
        for (l in 0 until lines) {
            for (i in 0 until len) line[i] = px[if (horizontal) l * w + i else i * w + l]
            for (i in 0 until len) {
                var a = 0; var red = 0; var g = 0; var b = 0; var n = 0
                for (k in maxOf(0, i - r)..minOf(len - 1, i + r)) {
                    val c = line[k]
                    a += c ushr 24; red += (c shr 16) and 0xFF; g += (c shr 8) and 0xFF; b += c and 0xFF; n++
                }
                px[if (horizontal) l * w + i else i * w + l] = (a / n shl 24) or (red / n shl 16) or (g / n shl 8) or (b / n)
            }
        }
    }
}
