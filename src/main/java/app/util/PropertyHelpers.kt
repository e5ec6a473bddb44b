package app.util

import android.content.Context
import androidx.annotation.AttrRes
import com.google.android.material.color.MaterialColors
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/** A property delegate holding the value last assigned; reading it before any assignment throws. */
fun <T> newFragmentArgument(): ReadWriteProperty<Any?, T> = object : ReadWriteProperty<Any?, T> {
    private var set = false
    private var value: T? = null

    override fun getValue(thisRef: Any?, property: KProperty<*>): T {
        check(set) { "Property ${property.name} was read before it was set." }
        @Suppress("UNCHECKED_CAST")
        return value as T
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        this.value = value
        set = true
    }
}

/** The colour a theme attribute resolves to in this context's theme, or [default]. */
fun Context.resolveThemeColor(@AttrRes attr: Int, default: Int): Int = MaterialColors.getColor(this, attr, default)
