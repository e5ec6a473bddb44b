/*
 * Looks a view up by ID through the given finder on each invoke, yielding null when nothing
 * matches.
 */
package de.tallator.bibflirt.utils

import android.view.View
import kotlin.reflect.KProperty

class KotterknifeOptional<V : View>(
    val finder: Any.(Int) -> View?,
    val id: Int
) {

    operator fun invoke(thisRef: Any, desc: KProperty<*>): V? {
        return finder(thisRef, id) as V?
    }
}
