/*
 * Wraps a lookup function and a fixed view ID so that, when called with a target and a property,
 * it returns the found view or fails with an error naming the ID and the property.
 */
package app.util

import android.view.View
import androidx.annotation.IdRes
import kotlin.reflect.KProperty

class RequiredViewFinder<T>(private val viewFinder: (T, Int) -> View?, @IdRes private val viewId: Int) : (T, KProperty<*>) -> View {
    override fun invoke(target: T, desc: KProperty<*>): View {
        return viewFinder(target, viewId) ?: error("View ID $viewId for '${desc.name}' not found.")
    }
}
