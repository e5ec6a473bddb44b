package yc

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.View
import androidx.core.graphics.drawable.toBitmap
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import de.tallator.bibflirt.utils.FragmentViewBindingDelegate
import okio.BufferedSource
import okio.Source
import okio.buffer
import okio.source
import java.io.Closeable
import java.io.InputStream

/**
 * Library helpers under the minified name yc.i_2 (written from the callers): drawable to bitmap,
 * the fragment view-binding delegate, and Okio stream reading with closing.
 */
object i_2 {
    /** Drawable.toBitmap with the defaults the callers ask for (bits of [defaults]: width, height, config). */
    @JvmStatic
    fun T(drawable: Drawable, width: Int, height: Int, defaults: Int): Bitmap = drawable.toBitmap(
        if (defaults and 1 != 0) drawable.intrinsicWidth else width,
        if (defaults and 2 != 0) drawable.intrinsicHeight else height
    )

    /** The fragment's view-binding delegate (see de.tallator.bibflirt.utils.viewBinding). */
    @JvmStatic
    fun <T : ViewBinding> V(fragment: Fragment, viewBinder: (View) -> T): FragmentViewBindingDelegate<T> =
        FragmentViewBindingDelegate(fragment, viewBinder)

    /** An Okio source reading [stream]. */
    @JvmStatic
    fun P(stream: InputStream): Source = stream.source()

    /** A buffered Okio source over [source]. */
    @JvmStatic
    fun j(source: Source): BufferedSource = source.buffer()

    /** Closes [closeable], adding a close failure to [cause] when there is one (Kotlin's closeFinally). */
    @JvmStatic
    fun q(closeable: Closeable?, cause: Throwable?) {
        if (closeable == null) return
        if (cause == null) {
            closeable.close()
        } else {
            try {
                closeable.close()
            } catch (closeException: Throwable) {
                cause.addSuppressed(closeException)
            }
        }
    }
}
