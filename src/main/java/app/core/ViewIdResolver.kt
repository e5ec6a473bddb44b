/*
 * Resolves a property's view by running the supplied lookup with a fixed ID on the owning object.
 * If the lookup finds nothing, it fails with the ID and the property name.
 */
package app.core

import android.view.View
import kotlin.reflect.KProperty

internal class ViewIdResolver<R>(
    val viewId: Int,
    val viewLookup: R.(viewId: Int) -> View?
) : (R, KProperty<*>) -> View {
    override fun invoke(thisRef: R, property: KProperty<*>): View {
        val view = viewLookup(thisRef, viewId)
        checkNotNull(view) { "View ID $viewId for '${property.name}' not found." }
        return view
    }
}
