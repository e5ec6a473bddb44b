/*
 * Copies InviteFriendsVisitorFragment.shareOtherUrl into and out of a Bundle under the key
 * "ShareOtherUrl", through an InjectionHelper with an empty bundler map, since only a String is
 * stored.
 */
package de.tallator.bibflirt.ui.friends

import android.os.Bundle
import com.evernote.android.state.Bundler
import com.evernote.android.state.InjectionHelper
import com.evernote.android.state.Injector
import java.util.HashMap

class `InviteFriendsVisitorFragment$$StateSaver`<T : InviteFriendsVisitorFragment> : Injector.Object<T>() {
    override fun restore(fragment: T, state: Bundle) {
        // restore and save must use the same key string, or the saved URL is not found on restore.
        fragment.shareOtherUrl = HELPER.getString(state, "ShareOtherUrl")
    }

    override fun save(fragment: T, state: Bundle) {
        HELPER.putString(state, "ShareOtherUrl", fragment.shareOtherUrl)
    }

    companion object {
        private val BUNDLERS: HashMap<String, Bundler<*>> = HashMap()
        /**
         * The helper name is this class's binary name, and the backslashes only escape the dollar
         * signs in the Kotlin string.
         */
        private val HELPER = InjectionHelper("de.tallator.bibflirt.ui.friends.InviteFriendsVisitorFragment\$\$StateSaver", BUNDLERS)
    }
}
