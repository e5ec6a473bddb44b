/*
 * A Coil transformation that first downsamples the image by the sampling factor and then blurs the
 * smaller copy with RenderScript's intrinsic blur. The cache key holds radius and sampling, so
 * results with different settings are cached apart. Equality and the hash also include the
 * context.
 */
package app.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur
import coil.size.Size
import coil.transform.Transformation

class BlurTransformation(
    private val context: Context,
    private val radius: Float,
    private val sampling: Float
) : Transformation {

    init {
        // Construction throws IllegalArgumentException if radius is outside 0..25 or sampling is
        // not positive.
        require(radius in 0.0..25.0) { "radius must be in [0, 25]." }
        require(sampling > 0) { "sampling must be > 0." }
    }

    override val cacheKey = "${BlurTransformation::class.java.name}-$radius-$sampling"

    override suspend fun transform(inBitmap: Bitmap, targetSize: Size): Bitmap {
        val canvasBitmap = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
        // With sampling 4, a 400x200 input becomes 100x50, and the bitmap is returned at that
        // smaller size.
        val scaledWidth = (inBitmap.width / sampling).toInt()
        val scaledHeight = (inBitmap.height / sampling).toInt()
        val bitmap = Bitmap.createBitmap(scaledWidth, scaledHeight, inBitmap.config)
        val canvas = Canvas(bitmap)
        // Scaling the canvas by 1/sampling lets the whole input be drawn at the origin into the
        // smaller bitmap, and the filter flag smooths the downscale.
        canvas.scale(1 / sampling, 1 / sampling)
        canvas.drawBitmap(inBitmap, 0f, 0f, canvasBitmap)

        var rs: RenderScript? = null
        var input: Allocation? = null
        var output: Allocation? = null
        var blur: ScriptIntrinsicBlur? = null

        try {
            rs = RenderScript.create(context)
            input = Allocation.createFromBitmap(rs, bitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT)
            output = Allocation.createTyped(rs, input.type)
            // U8_4 means four 8-bit channels per pixel.
            blur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs))

            blur.setRadius(radius)
            blur.setInput(input)
            blur.forEach(output)

            // The result is copied back into the scaled bitmap, so the same bitmap is blurred in
            // place and returned.
            output.copyTo(bitmap)
        } finally {
            // The finally block releases the RenderScript objects even when a creation step
            // throws; safe calls skip any object not yet created.
            rs?.destroy()
            input?.destroy()
            output?.destroy()
            blur?.destroy()
        }

        return bitmap
    }

    override fun equals(other: Any?): Boolean {
        return when {
            this === other -> true
            other is BlurTransformation -> context == other.context && radius == other.radius && sampling == other.sampling
            else -> false
        }
    }

    override fun hashCode(): Int {
        var result = context.hashCode()
        result = 31 * result + radius.hashCode()
        result = 31 * result + sampling.hashCode()
        return result
    }

    override fun toString(): String {
        return "BlurTransformation(context=$context, radius=$radius, sampling=$sampling)"
    }
}
