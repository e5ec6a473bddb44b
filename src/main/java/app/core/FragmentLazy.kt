/*
 * Two fragment extensions that build the same lazy, id-based view lookup; they differ only by
 * name.
 */
package app.core

import androidx.annotation.IdRes
import androidx.fragment.app.Fragment

fun <V : Any> Fragment.lazyFragmentLayout(@IdRes viewId: Int): LazyProperty<Fragment, V> {
    // The cast is unchecked, so a wrong V only fails where the value is used, not here.
    @Suppress("UNCHECKED_CAST")
    return LazyProperty(ViewIdResolver(viewId, FragmentViewFinder)) as LazyProperty<Fragment, V>
}

fun <V : Any> Fragment.lazyFragmentBinding(@IdRes viewId: Int): LazyProperty<Fragment, V> {
    @Suppress("UNCHECKED_CAST")
    return LazyProperty(ViewIdResolver(viewId, FragmentViewFinder)) as LazyProperty<Fragment, V>
}
