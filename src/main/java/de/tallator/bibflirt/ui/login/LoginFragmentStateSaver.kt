/*
 * Saves LoginFragment's videoViewCurrentPosition into a Bundle under "VideoViewCurrentPosition"
 * and reads it back on restore, through an InjectionHelper named after LoginFragment$$StateSaver.
 */
package de.tallator.bibflirt.ui.login

import android.os.Bundle
import com.evernote.android.state.Bundler
import com.evernote.android.state.InjectionHelper
import com.evernote.android.state.Injector
import java.util.HashMap

class `LoginFragment$$StateSaver`<T : LoginFragment> : Injector.Object<T>() {
    override fun restore(target: T, state: Bundle) {
        target.videoViewCurrentPosition = HELPER.getInt(state, "VideoViewCurrentPosition")
    }

    override fun save(target: T, state: Bundle) {
        HELPER.putInt(state, "VideoViewCurrentPosition", target.videoViewCurrentPosition)
    }

    companion object {
        /**
         * Stays empty because the only saved field is an int written directly by the helper.
         */
        private val BUNDLERS: HashMap<String, Bundler<*>> = HashMap()
        private val HELPER = InjectionHelper(
            "de.tallator.bibflirt.ui.login.LoginFragment" + "\$\$StateSaver", BUNDLERS)
    }
}
