package app.login

import coil.request.ImageRequest
import coil.request.SuccessResult
import de.tallator.bibflirt.ui.login.LoginFragment

/**
 * Listens to the login background's image request. The image view draws through
 * LoginFragment.imageMatrix (ScaleType.MATRIX), so once the image is loaded the matrix is scaled
 * to cover the whole view, keeping the aspect ratio and centring the overflow.
 */
class BackgroundImageListener(private val fragment: LoginFragment) : ImageRequest.Listener {

    override fun onSuccess(request: ImageRequest, result: SuccessResult) {
        val view = fragment.binding.backgroundImage
        view.post {
            val drawable = result.drawable
            val dw = drawable.intrinsicWidth.toFloat()
            val dh = drawable.intrinsicHeight.toFloat()
            if (dw <= 0f || dh <= 0f || view.width == 0 || view.height == 0) return@post
            val scale = maxOf(view.width / dw, view.height / dh)
            fragment.imageMatrix.setScale(scale, scale)
            fragment.imageMatrix.postTranslate((view.width - dw * scale) / 2f, (view.height - dh * scale) / 2f)
            view.imageMatrix = fragment.imageMatrix
        }
    }
}
