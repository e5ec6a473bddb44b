package app.facebookpicture

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory

/** Decoding and squaring of images picked through an app chooser. */
object BitmapUtils {
    /** The bitmap encoded in [bytes]; throws IllegalArgumentException if they hold no image. */
    fun getBitmap(context: Context, bytes: ByteArray): Bitmap =
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
            ?: throw IllegalArgumentException("not an image (${bytes.size} bytes)")

    /** The largest centred square of [bitmap]. */
    fun squareBitmap(bitmap: Bitmap): Bitmap {
        val side = minOf(bitmap.width, bitmap.height)
        return Bitmap.createBitmap(bitmap, (bitmap.width - side) / 2, (bitmap.height - side) / 2, side, side)
    }
}
