package app.event

import android.content.Context
import android.view.View
import androidx.annotation.AttrRes
import androidx.fragment.app.Fragment
import coil.ImageLoader
import coil.imageLoader
import com.google.android.material.color.MaterialColors
import io.realm.RealmQuery
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Small library helpers the callers reach under the name ImageLoaders (written from the call
 * sites), each handing on to the library: the app's Coil image loader, theme colour lookup
 * (MaterialColors), RealmQuery "in", coroutine delay and dispatcher, and a value-holding delegate.
 */
object ImageLoaders {
    /** The app's Coil image loader (the one ApplicationMain provides). */
    @JvmStatic fun get(context: Context): ImageLoader = context.imageLoader
    @JvmStatic fun imageLoader(context: Context): ImageLoader = context.imageLoader
    @JvmStatic fun getImageLoader(context: Context): ImageLoader = context.imageLoader
    @JvmStatic fun original(context: Context): ImageLoader = context.imageLoader

    /** The theme colour of [attr] for the view; throws when the theme lacks it. */
    @JvmStatic fun resolveColor(view: View, @AttrRes attr: Int): Int = MaterialColors.getColor(view, attr)

    /** The theme colour of [attr], or [defaultColor] when the theme lacks it. */
    @JvmStatic fun resolveColor(context: Context, @AttrRes attr: Int, defaultColor: Int): Int =
        MaterialColors.getColor(context, attr, defaultColor)

    @JvmStatic fun resolveColorAttr(context: Context, @AttrRes attr: Int, defaultColor: Int): Int =
        MaterialColors.getColor(context, attr, defaultColor)

    @JvmStatic fun resolveColorAttr(fragment: Fragment, @AttrRes attr: Int, defaultColor: Int): Int =
        MaterialColors.getColor(fragment.requireContext(), attr, defaultColor)

    @JvmStatic fun resolveColorAttribute(context: Context, @AttrRes attr: Int, defaultColor: Int): Int =
        MaterialColors.getColor(context, attr, defaultColor)

    /** Restricts the query to rows whose [field] is one of [values]. */
    @JvmStatic fun <E> whereIn(query: RealmQuery<E>, field: String, values: Array<String>): RealmQuery<E> =
        query.`in`(field, values)

    @JvmStatic fun <E> N(query: RealmQuery<E>, field: String, values: Array<String>): RealmQuery<E> =
        whereIn(query, field, values)

    /** The dispatcher of the app-wide scope (the main thread). */
    @JvmStatic fun dispatcher(): CoroutineDispatcher = Dispatchers.Main

    /** Suspends for [millis] ms. */
    suspend fun pause(millis: Long) = delay(millis)

    /** Suspends for [millis] ms before a retry. */
    suspend fun waitBeforeRetry(millis: Long) = delay(millis)

    /** A property delegate that holds the value assigned to it (null until then). */
    fun <T> fragmentArgument(): ReadWriteProperty<Any?, T?> = object : ReadWriteProperty<Any?, T?> {
        private var value: T? = null
        override fun getValue(thisRef: Any?, property: KProperty<*>): T? = value
        override fun setValue(thisRef: Any?, property: KProperty<*>, value: T?) {
            this.value = value
        }
    }
}
