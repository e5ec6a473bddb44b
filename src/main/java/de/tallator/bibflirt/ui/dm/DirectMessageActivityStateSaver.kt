/*
 * Copies DirectMessageActivity.hasSent into and out of a Bundle under the key "HasSent", through
 * an InjectionHelper with an empty bundler map, since only a plain Boolean is stored.
 */
package de.tallator.bibflirt.ui.dm

import android.os.Bundle
import com.evernote.android.state.Bundler
import com.evernote.android.state.InjectionHelper
import com.evernote.android.state.Injector
import java.util.HashMap

class `DirectMessageActivity$$StateSaver`<T : DirectMessageActivity> : Injector.Object<T>() {
    override fun restore(activity: T, state: Bundle) {
        activity.hasSent = HELPER.getBoolean(state, "HasSent")
    }

    override fun save(activity: T, state: Bundle) {
        HELPER.putBoolean(state, "HasSent", activity.hasSent)
    }

    companion object {
        private val BUNDLERS: HashMap<String, Bundler<*>> = HashMap()
        /**
         * The helper name is this class's binary name, and the backslashes only escape the dollar
         * signs in the Kotlin string.
         */
        private val HELPER = InjectionHelper("de.tallator.bibflirt.ui.dm.DirectMessageActivity\$\$StateSaver", BUNDLERS)
    }
}
