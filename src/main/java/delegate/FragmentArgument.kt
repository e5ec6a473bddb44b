package delegate

import java.lang.ref.WeakReference
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * A read-only property holding the value given at construction weakly, so a long-lived helper
 * (billing, web service) does not keep an activity alive: it reads null once the value is gone.
 */
class FragmentArgument<T : Any>(value: T?) : ReadOnlyProperty<Any?, T?> {
    private val ref = WeakReference(value)

    override fun getValue(thisRef: Any?, property: KProperty<*>): T? = ref.get()
}
