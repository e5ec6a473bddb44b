/*
 * Saves and restores IabCreditsFragment's paymentFor as an Int under the "PaymentFor" key of the
 * state bundle, through an InjectionHelper named after this class. BUNDLERS stays empty because a
 * plain Int needs no custom Bundler.
 */
package de.tallator.bibflirt.ui.payments

import android.os.Bundle
import com.evernote.android.state.Bundler
import com.evernote.android.state.InjectionHelper
import com.evernote.android.state.Injector
import java.util.HashMap

class `IabCreditsFragment$$StateSaver`<T : IabCreditsFragment> : Injector.Object<T>() {
    override fun restore(target: T, state: Bundle?) {
        target.paymentFor = HELPER.getInt(state, "PaymentFor")
    }

    override fun save(target: T, state: Bundle?) {
        HELPER.putInt(state, "PaymentFor", target.paymentFor)
    }

    companion object {
        private val BUNDLERS: MutableMap<String, Bundler<*>> = HashMap()
        private val HELPER = InjectionHelper(
            "de.tallator.bibflirt.ui.payments.IabCreditsFragment\$\$StateSaver",
            BUNDLERS
        )
    }
}
