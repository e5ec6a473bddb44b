/*
 * A Parcelable pair of a name and its translated name, with a Bundler that saves arrays of these
 * pairs into a Bundle and restores them.
 */
package de.tallator.bibflirt.models

import android.os.Build
import android.os.Bundle
import android.os.Parcelable

import com.evernote.android.state.Bundler

import kotlinx.parcelize.Parcelize

@Parcelize
data class Translation(
    val name: String,
    val transName: String,
) : Parcelable {

    class ArrayBundler : Bundler<Array<Translation>> {

        override fun put(
            key: String,
            value: Array<Translation>,
            bundle: Bundle,
        ) = bundle.putParcelableArray(key, value)

        override fun get(
            key: String,
            bundle: Bundle,
        ): Array<Translation>? {
            // API 33 and later use the typed getter, which returns null for a missing key; older
            // versions cast each element and throw on a missing key.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                bundle.getParcelableArray(key, Translation::class.java)
            } else {
                @Suppress("DEPRECATION")
                bundle.getParcelableArray(key)!!.map {
                    it as Translation
                }.toTypedArray()
            }
        }
    }
}
