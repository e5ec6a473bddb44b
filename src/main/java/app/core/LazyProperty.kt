package app.core

import kotlin.reflect.KProperty

/**
 * Read-only property delegate that runs its initializer on the first read, passing the owner and
 * the property, and then returns the cached value.
 */
class LazyProperty<T, V>(private val initializer: (T, KProperty<*>) -> V) {
    /**
     * A sentinel marks the empty state, so a null result is cached too and not recomputed.
     */
    private object Uninitialized
    private var value: Any? = Uninitialized

    operator fun getValue(thisRef: T, property: KProperty<*>): V {
        if (this.value == Uninitialized) {
            this.value = this.initializer(thisRef, property)
        }
        return this.value as V
    }
}
