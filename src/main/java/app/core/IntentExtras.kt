package app.core

import android.content.Intent
import android.os.Bundle
import androidx.core.content.IntentCompat
import androidx.core.os.BundleCompat

/**
 * Reads a Parcelable extra of the given class from an intent or a bundle on every API level
 * (IntentCompat / BundleCompat); null when the holder or the extra is missing.
 */
object IntentExtras {
    @JvmStatic
    fun <T> get(intent: Intent?, key: String, clazz: Class<T>): T? =
        intent?.let { IntentCompat.getParcelableExtra(it, key, clazz) }

    @JvmStatic
    fun <T> get(bundle: Bundle?, key: String, clazz: Class<T>): T? =
        bundle?.let { BundleCompat.getParcelable(it, key, clazz) }

    @JvmStatic
    fun <T> getParcelable(intent: Intent?, key: String, clazz: Class<T>): T? = get(intent, key, clazz)

    @JvmStatic
    fun <T> getParcelable(bundle: Bundle?, key: String, clazz: Class<T>): T? = get(bundle, key, clazz)

    @JvmStatic
    fun <T> getExtra(intent: Intent?, key: String, clazz: Class<T>): T? = get(intent, key, clazz)

    @JvmStatic
    fun <T> getParcelableExtra(intent: Intent?, key: String, clazz: Class<T>): T? = get(intent, key, clazz)
}
