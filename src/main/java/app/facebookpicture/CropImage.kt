package app.facebookpicture

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import androidx.fragment.app.Fragment
import com.yalantis.ucrop.UCrop
import java.io.File

/** Cropping of a camera photo before it is used: hands on to the app's uCrop screen. */
object CropImage {
    /** "image/png" for a bitmap with transparency (kept lossless), else "image/jpeg". */
    fun getImageMimeType(bitmap: Bitmap): String = if (bitmap.hasAlpha()) "image/png" else "image/jpeg"

    fun activity(uri: Uri) = ActivityBuilder(uri)

    /** Settings of one crop; start opens the crop screen for a square result of the photo. */
    class ActivityBuilder(private val uri: Uri) {
        private var cropShape = CropImageView.CropShape.RECTANGLE
        private var paddingRatio = 0.1f

        fun setCropShape(shape: CropImageView.CropShape) = apply { cropShape = shape }

        fun setInitialCropWindowPaddingRatio(ratio: Float) = apply { paddingRatio = ratio }

        fun start(context: Context, fragment: Fragment) {
            val options = UCrop.Options()
            options.setCircleDimmedLayer(cropShape == CropImageView.CropShape.OVAL)
            val destination = Uri.fromFile(File(context.cacheDir, "camera_cropped.jpg"))
            UCrop.of(uri, destination)
                .withAspectRatio(1f, 1f)
                .withOptions(options)
                .start(context, fragment)
        }
    }
}

/** Shapes of the crop window. */
object CropImageView {
    enum class CropShape { RECTANGLE, OVAL }
}
