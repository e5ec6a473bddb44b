/*
 * Saves and restores the fragment's @State field playPurchaseInProgress in a Bundle under the key
 * "PlayPurchaseInProgress" through an InjectionHelper. Save runs while instance state is written,
 * and restore runs on recreation.
 */
package de.tallator.bibflirt.ui.offer

import android.os.Bundle
import com.evernote.android.state.Bundler
import com.evernote.android.state.InjectionHelper
import com.evernote.android.state.Injector
import java.util.HashMap

// The class name is looked up by StateSaver, so it must stay "OfferFragment$$StateSaver".
@Suppress("ALL")
class `OfferFragment$$StateSaver`<T : OfferFragment> : Injector.Object<T>() {

    @Suppress("RedundantModalityModifier")
    final override fun restore(target: T, state: Bundle) {
        target.playPurchaseInProgress = HELPER.getBoolean(state, "PlayPurchaseInProgress")
    }

    @Suppress("RedundantModalityModifier")
    final override fun save(target: T, state: Bundle) {
        HELPER.putBoolean(state, "PlayPurchaseInProgress", target.playPurchaseInProgress)
    }

    companion object {
        /**
         * Stays empty because a plain boolean needs no custom Bundler.
         */
        private val BUNDLERS = HashMap<String, Bundler<*>>()

        private val HELPER = InjectionHelper("de.tallator.bibflirt.ui.offer.OfferFragment\$\$StateSaver", BUNDLERS)
    }
}
