/*
 * Saves ChatsFragment's three @State flags (hasMore, isLoading and requestOnGoing) into a Bundle
 * under fixed keys and restores them from the same keys. It goes through an InjectionHelper named
 * after the fragment class plus "$$StateSaver".
 */
package de.tallator.bibflirt.ui.chat

import android.os.Bundle
import com.evernote.android.state.Bundler
import com.evernote.android.state.InjectionHelper
import com.evernote.android.state.Injector
import java.util.HashMap

class `ChatsFragment$$StateSaver`<T : ChatsFragment> : Injector.Object<T>() {
    override fun save(target: T, state: Bundle) {
        HELPER.putBoolean(state, "HasMore", target.hasMore)
        HELPER.putBoolean(state, "Loading", target.isLoading)
        HELPER.putBoolean(state, "RequestOnGoing", target.requestOnGoing)
    }

    override fun restore(target: T, state: Bundle) {
        target.hasMore = HELPER.getBoolean(state, "HasMore")
        target.isLoading = HELPER.getBoolean(state, "Loading")
        target.requestOnGoing = HELPER.getBoolean(state, "RequestOnGoing")
    }

    companion object {
        /**
         * Empty because all three fields are plain booleans that need no custom bundler.
         */
        private val BUNDLERS: HashMap<String, Bundler<*>> = HashMap()
        private val HELPER = InjectionHelper(ChatsFragment::class.java.getName() + "\$\$StateSaver", BUNDLERS)
    }
}
