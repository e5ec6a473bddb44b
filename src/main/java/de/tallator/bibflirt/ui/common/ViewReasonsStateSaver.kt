/*
 * Saves a ViewReasons view's commons, text rect and widths into a Bundle and reads them back,
 * nesting the superclass state inside it. save wraps the incoming state with putParent and then
 * writes each field under a string key. restore reads the same keys and returns the unwrapped
 * parent state.
 */
package de.tallator.bibflirt.ui.common

import android.graphics.Rect
import android.os.Bundle
import android.os.Parcelable

import com.evernote.android.state.Bundler
import com.evernote.android.state.InjectionHelper
import com.evernote.android.state.Injector

/**
 * Reflection free save/restore of the @State properties of [ViewReasons].
 */
class `ViewReasons$$StateSaver`<T : ViewReasons> : Injector.View<T>() {
    companion object {

        private val BUNDLERS = HashMap<String, Bundler<*>>()
        
        private val HELPER = InjectionHelper("de.tallator.bibflirt.ui.common.ViewReasons\$\$StateSaver", BUNDLERS)
    }

    override fun restore(target: T, state: Parcelable?): Parcelable {
        // restore expects the Bundle that save returned, and any other Parcelable throws
        // ClassCastException here.
        val bundle = state as Bundle

        // let assigns only when the key holds an array, so an unset commons stays uninitialized
        // after restore.
        HELPER.getStringArray(bundle, "commons")?.let { target.commons = it }

        target.textRect = HELPER.getParcelable(bundle, "TextRect") as Rect

        HELPER.getFloatArray(bundle, "widths")?.let { target.widths = it }

        // The returned parent state is what the superclass view restores from.
        return HELPER.getParent(bundle)
    }

    override fun save(target: T, state: Parcelable?): Parcelable? {
        var bundle: Bundle?

        bundle = HELPER.putParent(state)

        // commons and widths stay uninitialized until setReasons, so they are only written once
        // they have been set.
        try {
            HELPER.putStringArray(bundle, "commons", target.commons)
        } catch (e: UninitializedPropertyAccessException) {
        }

        HELPER.putParcelable(bundle, "TextRect", target.textRect)

        try {
            HELPER.putFloatArray(bundle, "widths", target.widths)
        } catch (e: UninitializedPropertyAccessException) {
        }

        return bundle
    }
}
