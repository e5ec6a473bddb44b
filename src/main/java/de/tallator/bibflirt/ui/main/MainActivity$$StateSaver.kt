/*
 * Copies a MainActivity's tab position into a Bundle and back under the key "TabPosition", so save
 * and restore must keep using the same key.
 */
package de.tallator.bibflirt.ui.main

import android.os.Bundle
import com.evernote.android.state.Bundler
import com.evernote.android.state.InjectionHelper
import com.evernote.android.state.Injector
import java.util.HashMap

/**
 * @see MainActivity
 */
open class `MainActivity$$StateSaver`<T : MainActivity> : Injector.Object<T>() {


    override fun save(target: T, state: Bundle) {
        HELPER.putInt(state, "TabPosition", target.tabPosition)
    }

    override fun restore(target: T, state: Bundle?) {
        target.tabPosition = HELPER.getInt(state, "TabPosition")
    }

    companion object {
        private val BUNDLERS = HashMap<String, Bundler<*>>()
        /**
         * One helper is shared by all instances; its bundler map stays empty in this code because
         * the only stored value is a plain Int.
         */
        private val HELPER = InjectionHelper("de.tallator.bibflirt.ui.main.MainActivity\$\$StateSaver", BUNDLERS)
    }

}
