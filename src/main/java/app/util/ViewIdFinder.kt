/*
 * Looks up a view through the given lookup function and fixed ID, returning null when it is
 * absent.
 */
package app.util

import android.view.View
import androidx.annotation.IdRes
import kotlin.reflect.KProperty

class ViewIdFinder<T>(private val viewFinder: (T, Int) -> View?, @IdRes private val viewId: Int) : (T, KProperty<*>) -> View? {
    override fun invoke(target: T, property: KProperty<*>): View? = viewFinder(target, viewId)
}
