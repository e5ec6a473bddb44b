/*
 * Copies the fragment's PaymentFor integer into a Bundle on save, and back through the fragment's
 * setter on restore, using the state library's injection helper.
 */
package de.tallator.bibflirt.ui.payments

import android.os.Bundle
import com.evernote.android.state.Bundler
import com.evernote.android.state.InjectionHelper
import com.evernote.android.state.Injector
import java.util.HashMap

class `IabCreditsFragment$$StateSaver`<T : IabCreditsFragment> : Injector.Object<T>() {

    override fun restore(fragment: T, savedInstanceState: Bundle) {
        // The key must match the one that save writes.
        fragment.setPaymentFor(HELPER.getInt(savedInstanceState, "PaymentFor"))
    }

    override fun save(fragment: T, outState: Bundle) {
        HELPER.putInt(outState, "PaymentFor", fragment.getPaymentFor())
    }

    companion object {

        /**
         * The map stays empty, so no custom bundlers are registered.
         */
        private val BUNDLERS: HashMap<String, Bundler<*>> = HashMap()
        private val HELPER = InjectionHelper("de.tallator.bibflirt.ui.payments.IabCreditsFragment\$\$StateSaver", BUNDLERS)
    }
}
