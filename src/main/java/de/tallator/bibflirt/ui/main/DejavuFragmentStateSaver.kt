/*
 * Copies four Boolean flags of a DejavuFragment into a Bundle on save and writes them back onto
 * the fragment on restore, so they survive recreation. Both methods go through one shared
 * InjectionHelper and use the same four string keys.
 */
package de.tallator.bibflirt.ui.main

import android.os.Bundle
import com.evernote.android.state.Bundler
import com.evernote.android.state.InjectionHelper
import com.evernote.android.state.Injector
import java.util.HashMap

class `DejavuFragment$$StateSaver`<T : DejavuFragment> : Injector.Object<T>() {

    companion object {

        private val BUNDLERS: HashMap<String, Bundler<*>> = HashMap<String, Bundler<*>>()

        /**
         * The helper is built once for the class, with an empty bundler map, because only Boolean
         * fields are stored.
         */
        private val HELPER: InjectionHelper = InjectionHelper("de.tallator.bibflirt.ui.main.DejavuFragment\$\$StateSaver", BUNDLERS)
    }

    override fun restore(target: T, source: Bundle) {
        target.firstInit = HELPER.getBoolean(source, "FirstInit")
        target.initialStreamCallDone = HELPER.getBoolean(source, "InitialStreamCallDone")
        target.lastElementReached = HELPER.getBoolean(source, "LastElementReached")
        target.loading = HELPER.getBoolean(source, "Loading")
    }

    /**
     * Each key must stay identical to the one read in restore, or that flag is lost when the
     * fragment is recreated.
     */
    override fun save(target: T, destination: Bundle) {
        HELPER.putBoolean(destination, "FirstInit", target.firstInit)
        HELPER.putBoolean(destination, "InitialStreamCallDone", target.initialStreamCallDone)
        HELPER.putBoolean(destination, "LastElementReached", target.lastElementReached)
        HELPER.putBoolean(destination, "Loading", target.loading)
    }
}
