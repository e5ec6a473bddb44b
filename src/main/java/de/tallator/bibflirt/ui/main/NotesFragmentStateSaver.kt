/*
 * Copies the seven @State fields of NotesFragment into a Bundle and back through the state
 * library's Injector, each under a fixed key. save and restore must use matching keys and types,
 * or restored values come back wrong.
 */
package de.tallator.bibflirt.ui.main

import android.os.Bundle
import com.evernote.android.state.Bundler
import com.evernote.android.state.InjectionHelper
import com.evernote.android.state.Injector
import java.util.HashMap

class `NotesFragment$$StateSaver`<T : NotesFragment> : Injector.Object<T>() {

    /**
     * Overwrites every field, including mapWidth and mapHeight, which onViewCreated recomputes
     * anyway.
     */
    override fun restore(target: T, state: Bundle) {
        target.doubleBackTap = HELPER.getBoolean(state, "DoubleBackTap")
        target.firstInit = HELPER.getBoolean(state, "FirstInit")
        target.initialStreamCallDone = HELPER.getBoolean(state, "InitialStreamCallDone")
        target.lastElementReached = HELPER.getBoolean(state, "LastElementReached")
        target.loading = HELPER.getBoolean(state, "Loading")
        target.mapHeight = HELPER.getInt(state, "MapHeight")
        target.mapWidth = HELPER.getInt(state, "MapWidth")
    }

    override fun save(target: T, state: Bundle) {
        HELPER.putBoolean(state, "DoubleBackTap", target.doubleBackTap)
        HELPER.putBoolean(state, "FirstInit", target.firstInit)
        HELPER.putBoolean(state, "InitialStreamCallDone", target.initialStreamCallDone)
        HELPER.putBoolean(state, "LastElementReached", target.lastElementReached)
        HELPER.putBoolean(state, "Loading", target.loading)
        HELPER.putInt(state, "MapHeight", target.mapHeight)
        HELPER.putInt(state, "MapWidth", target.mapWidth)
    }

    companion object {
        private val BUNDLERS: HashMap<String, Bundler<*>> = HashMap()
        /**
         * Every field is a primitive, so the bundler map stays empty.
         */
        private val HELPER = InjectionHelper("de.tallator.bibflirt.ui.main.NotesFragment\$\$StateSaver", BUNDLERS)
    }
}
