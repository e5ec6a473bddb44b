/*
 * Writes isInitial of a StreamFragmentHeadless into a Bundle under the key "Initial" and reads it
 * back on restore. The helper is built with this class's name and an empty bundler map, so no
 * custom bundlers are registered.
 */
package de.tallator.bibflirt.ui.main

import android.os.Bundle
import com.evernote.android.state.Bundler
import com.evernote.android.state.InjectionHelper
import com.evernote.android.state.Injector
import java.util.HashMap

open class `StreamFragmentHeadless$$StateSaver`<T : StreamFragmentHeadless> : Injector.Object<T>() {

    override fun restore(target: T, bundle: Bundle?) {
        target.isInitial = HELPER.getBoolean(bundle, "Initial")
    }

    override fun save(target: T, bundle: Bundle) {
        HELPER.putBoolean(bundle, "Initial", target.isInitial)
    }

    companion object {
        private val BUNDLERS: MutableMap<String, Bundler<*>> = HashMap()
        private val HELPER = InjectionHelper(
            "de.tallator.bibflirt.ui.main.StreamFragmentHeadless\$\$StateSaver",
            BUNDLERS
        )
    }
}
