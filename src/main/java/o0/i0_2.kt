package o0

import android.content.res.ColorStateList
import android.view.View
import androidx.core.view.ContentInfoCompat
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.ViewCompat

/** AndroidX ViewCompat under the minified name o0.i0_2 (written from the callers). */
object i0_2 {
    /** Passes content to the view's receiver; returns what it did not take (ViewCompat.performReceiveContent). */
    @JvmStatic
    fun h(view: View, payload: ContentInfoCompat): ContentInfoCompat? = ViewCompat.performReceiveContent(view, payload)

    /** The same for content wrapped as o0.c_2. */
    @JvmStatic
    fun h(view: View, payload: c_2): c_2? = ViewCompat.performReceiveContent(view, payload.info)?.let { c_2(it) }

    object i_2 {
        /** ViewCompat.setOnApplyWindowInsetsListener. */
        @JvmStatic
        fun u(view: View, listener: OnApplyWindowInsetsListener?) = ViewCompat.setOnApplyWindowInsetsListener(view, listener)

        /** ViewCompat.setBackgroundTintList. */
        @JvmStatic
        fun q(view: View, tint: ColorStateList?) = ViewCompat.setBackgroundTintList(view, tint)
    }
}
