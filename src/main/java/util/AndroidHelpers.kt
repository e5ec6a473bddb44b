package util

import android.os.Bundle
import android.view.View
import androidx.viewbinding.ViewBindings

/** Small Android helpers the dialogs call: view lookup for hand-made bindings, argument bundles. */
object AndroidHelpers {

    /** The descendant of [rootView] with [id], or null. */
    @JvmStatic
    fun findChildViewById(rootView: View, id: Int): View? = ViewBindings.findChildViewById(rootView, id)

    /** A bundle of the given key/value pairs. */
    @JvmStatic
    fun bundleOf(vararg pairs: Pair<String, Any?>): Bundle = androidx.core.os.bundleOf(*pairs)
}
