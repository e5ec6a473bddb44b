/*
 * Static helpers for Android code. They build ArrayMap and Bundle values from pairs, write a short
 * class tag, turn a lambda-configured NavOptionsBuilder into NavOptions, fill or hide a dialog
 * text view, and join strings into colon-separated keys. Every helper sits in the companion object
 * and carries @JvmStatic, so Java callers reach them as static methods.
 */
package util3

import android.graphics.Typeface
import android.os.Bundle
import android.os.IBinder
import android.os.Parcelable
import android.util.Size
import android.util.SizeF
import android.view.View
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.collection.ArrayMap
import androidx.navigation.NavOptions
import androidx.navigation.NavOptionsBuilder
import dialogstyle.MaterialDialog
import com.afollestad.materialdialogs.utils.MDUtil
import java.io.Serializable

class AppUtils(count: Int, ratio: Float, threshold: Float) {

    companion object {

        @JvmField
        var stateHolder: StateHolder? = null

        @JvmStatic
        fun <K, V> arrayMapOf(vararg pairs: Pair<K, V>): ArrayMap<K, V> {
            // Sized to the number of pairs. A repeated key keeps the last value, so arrayMapOf("a"
            // to 1, "a" to 2) maps "a" to 2.
            val map = ArrayMap<K, V>(pairs.size)
            for (pair in pairs) {
                map.put(pair.first, pair.second)
            }
            return map
        }

        /** Appends the short class name and the identity hash of [obj], or "null". */
        @JvmStatic
        fun appendClassTag(obj: Any?, out: StringBuilder) {
            if (obj == null) {
                out.append("null")
            } else {
                // Anonymous classes have an empty simple name. In that case the full name is used
                // with everything up to the last dot cut off, so "com.x.Foo$1" becomes "Foo$1"; a
                // name with no dot, or a dot only at index 0, is kept whole.
                var simpleName = obj.javaClass.simpleName
                if (simpleName.length <= 0) {
                    simpleName = obj.javaClass.name
                    val end = simpleName.lastIndexOf('.')
                    if (end > 0) {
                        simpleName = simpleName.substring(end + 1)
                    }
                }
                out.append(simpleName)
                out.append('{')
                // The identity hash is written in lowercase hex: a hash of 255 gives "Foo{ff".
                out.append(Integer.toHexString(System.identityHashCode(obj)))
            }
        }

        @Suppress("UNCHECKED_CAST")
        @JvmStatic
        fun bundleOf(vararg pairs: Pair<String, Any?>): Bundle {
            val bundle = Bundle(pairs.size)
            for ((key, value) in pairs) {
                // The first matching branch wins. A String therefore goes through CharSequence
                // rather than Serializable, and any Serializable value is taken before the
                // IBinder, Size and SizeF checks.
                when (value) {
                    // A null value is stored as a null String under its key.
                    null -> bundle.putString(key, null)
                    is Boolean -> bundle.putBoolean(key, value)
                    is Byte -> bundle.putByte(key, value)
                    is Char -> bundle.putChar(key, value)
                    is Double -> bundle.putDouble(key, value)
                    is Float -> bundle.putFloat(key, value)
                    is Int -> bundle.putInt(key, value)
                    is Long -> bundle.putLong(key, value)
                    is Short -> bundle.putShort(key, value)
                    is Bundle -> bundle.putBundle(key, value)
                    is CharSequence -> bundle.putCharSequence(key, value)
                    is Parcelable -> bundle.putParcelable(key, value)
                    is BooleanArray -> bundle.putBooleanArray(key, value)
                    is ByteArray -> bundle.putByteArray(key, value)
                    is CharArray -> bundle.putCharArray(key, value)
                    is DoubleArray -> bundle.putDoubleArray(key, value)
                    is FloatArray -> bundle.putFloatArray(key, value)
                    is IntArray -> bundle.putIntArray(key, value)
                    is LongArray -> bundle.putLongArray(key, value)
                    is ShortArray -> bundle.putShortArray(key, value)
                    is Array<*> -> {
                        // The component checks run Parcelable, String, CharSequence, Serializable
                        // in that order, so an Array<String> gets putStringArray rather than
                        // putCharSequenceArray.
                        val componentType = value.javaClass.componentType!!
                        when {
                            Parcelable::class.java.isAssignableFrom(componentType) ->
                                bundle.putParcelableArray(key, value as Array<Parcelable>)
                            String::class.java.isAssignableFrom(componentType) ->
                                bundle.putStringArray(key, value as Array<String>)
                            CharSequence::class.java.isAssignableFrom(componentType) ->
                                bundle.putCharSequenceArray(key, value as Array<CharSequence>)
                            // Other arrays of Serializable elements, such as Array<Int> with
                            // Integer elements, are stored whole as one Serializable value.
                            Serializable::class.java.isAssignableFrom(componentType) ->
                                bundle.putSerializable(key, value as Serializable)
                            else -> {
                                // canonicalName is null for anonymous or local classes, so the
                                // message can read "null" there.
                                val valueType = componentType.canonicalName
                                throw IllegalArgumentException(
                                    "Illegal value array type $valueType for key \"$key\""
                                )
                            }
                        }
                    }
                    is Serializable -> bundle.putSerializable(key, value)
                    is IBinder -> bundle.putBinder(key, value)
                    is Size -> bundle.putSize(key, value)
                    is SizeF -> bundle.putSizeF(key, value)
                    else -> {
                        val valueType = value.javaClass.canonicalName
                        throw IllegalArgumentException("Illegal value type $valueType for key \"$key\"")
                    }
                }
            }
            return bundle
        }

        @JvmStatic
        fun buildNavOptions(optionsBuilder: (NavOptionsBuilder) -> Unit): NavOptions {
            val options = NavOptionsBuilder()
            // The lambda runs first, so every field read below holds the values it set.
            optionsBuilder.invoke(options)
            val builder = options.a
            builder.a = options.b
            builder.b = false
            val route = options.d
            if (route != null) {
                builder.d = route
                builder.c = -1
                builder.e = false
                builder.f = options.e
            } else {
                builder.b(options.c, false, options.e)
            }
            return builder.a()
        }

        /** Shows [view] with the given text or resource, or hides it when there is none. */
        @JvmStatic
        fun MaterialDialog.setTextOrHide(
            view: TextView,
            strResId: Int? = null,
            text: CharSequence? = null,
            @StringRes defaultStrResId: Int = 0,
            typeface: Typeface?,
            color: Int? = null
        ) {
            var value = text
            // Explicit text wins; otherwise strResId is tried, then defaultStrResId, and an id of
            // 0 means no text. For example, text null, strResId null and defaultStrResId 0 leave
            // value null, so the view is hidden.
            if (value == null) {
                val context = windowContext
                val resourceId = strResId ?: defaultStrResId
                value = if (resourceId == 0) null else context.resources.getText(resourceId)
            }
            if (value != null) {
                (view.parent as View).visibility = View.VISIBLE
                view.visibility = View.VISIBLE
                view.text = value
                if (typeface != null) {
                    view.typeface = typeface
                }
                MDUtil.maybeSetTextColor(view, windowContext, color, null)
            } else {
                view.visibility = View.GONE
            }
        }

        @JvmStatic
        fun buildKeyPair(host: String, path: String?) = "$host:$path"

        @JvmStatic
        fun buildKeyTriple(host: String, path: String?, header: String?) = "$host:$path:$header"
    }
}
