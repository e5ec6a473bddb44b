/*
 * Saves and restores the isOverScrollEnabled field of an ObservableScrollView for the
 * Android-State library. The value is stored in a bundle that wraps the parent view state, under
 * the key "OverScrollEnabled". save and restore must use the same key.
 */
package de.tallator.bibflirt.ui.common

import android.os.Bundle
import android.os.Parcelable
import com.evernote.android.state.Bundler
import com.evernote.android.state.InjectionHelper
import com.evernote.android.state.Injector
import java.util.HashMap

open class `ObservableScrollView$$StateSaver`<T : ObservableScrollView> : Injector.View<T>() {
    
    companion object {
        private val BUNDLERS: MutableMap<String, Bundler<*>> = HashMap()
        private val HELPER: InjectionHelper = InjectionHelper(
                "de.tallator.bibflirt.ui.common.ObservableScrollView\$\$StateSaver", BUNDLERS)
    }
    override fun save(target: T, state: Parcelable?): Parcelable? {
        // putParent runs first so that the returned bundle carries the parent state, which restore
        // then hands back.
        var state = HELPER.putParent(state)
        HELPER.putBoolean(state, "OverScrollEnabled", target.isOverScrollEnabled)
        return state
    }
    
    override fun restore(target: T, state: Parcelable?): Parcelable? {
        // The cast assumes the state is a bundle produced by save.
        var state = state as Bundle?
        target.isOverScrollEnabled = HELPER.getBoolean(state, "OverScrollEnabled")
        // Returns the wrapped parent state, which the view passes on to the ScrollView superclass.
        return HELPER.getParent(state)
    }
}
