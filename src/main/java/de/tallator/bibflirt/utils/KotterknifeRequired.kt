/*
 * Same lookup as the optional variant, but throws IllegalStateException naming the ID and property
 * when the finder returns null.
 */
package de.tallator.bibflirt.utils

import android.view.View
import kotlin.reflect.KProperty

class KotterknifeRequired<V : View>(
    val finder: Any.(Int) -> View?,
    val id: Int
) {

    operator fun invoke(thisRef: Any, desc: KProperty<*>): V {
        return finder(thisRef, id) as V?
            ?: throw IllegalStateException("View ID $id for '${desc.name}' not found.")
    }
}
