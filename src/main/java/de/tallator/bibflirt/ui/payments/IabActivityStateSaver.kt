/*
 * Copies IabActivity's three @State fields into a Bundle and back under fixed keys, so that a
 * recreated activity gets back its purchase-in-progress flag and subscription state.
 */
package de.tallator.bibflirt.ui.payments

import android.os.Bundle
import com.evernote.android.state.Bundler
import com.evernote.android.state.InjectionHelper
import com.evernote.android.state.Injector
import java.util.HashMap

open class `IabActivity$$StateSaver`<T : IabActivity> : Injector.Object<T>() {

    override fun restore(target: T, source: Bundle) {
        target.playPurchaseInProgress = HELPER.getBoolean(source, "PlayPurchaseInProgress")
        target.subscribed = HELPER.getBoolean(source, "Subscribed")
        target.subscribedUntil = HELPER.getLong(source, "SubscribedUntil")
    }

    override fun save(target: T, destination: Bundle) {
        HELPER.putBoolean(destination, "PlayPurchaseInProgress", target.playPurchaseInProgress)
        HELPER.putBoolean(destination, "Subscribed", target.subscribed)
        HELPER.putLong(destination, "SubscribedUntil", target.subscribedUntil)
    }

    companion object {
        /**
         * Empty, since all three saved fields are primitives read and written directly by the
         * helper.
         */
        private val BUNDLERS = HashMap<String, Bundler<*>>()

        private val HELPER = InjectionHelper("de.tallator.bibflirt.ui.payments.IabActivity\$\$StateSaver", BUNDLERS)
    }
}
