/*
 * Saves the fragment's two @State ints to an instance state Bundle and restores them from it,
 * using the keys "CreditsPrior" and "Price". save and restore must use the same key strings.
 */
package de.tallator.bibflirt.ui.dm

import android.os.Bundle
import com.evernote.android.state.Bundler
import com.evernote.android.state.InjectionHelper
import com.evernote.android.state.Injector
import java.util.HashMap

class `DirectMessageFragment$$StateSaver`<T : DirectMessageFragment> : Injector.Object<T>() {
    companion object {
        /**
         * Stays empty, so both fields are stored through the helper's plain int methods.
         */
        private val BUNDLERS: HashMap<String, Bundler<*>> = HashMap()
        private val HELPER: InjectionHelper = InjectionHelper("de.tallator.bibflirt.ui.dm.DirectMessageFragment\$\$StateSaver", BUNDLERS)
    }

    public override fun restore(target: T, source: Bundle) {
        target.creditsPrior = HELPER.getInt(source, "CreditsPrior")
        target.price = HELPER.getInt(source, "Price")
    }

    public override fun save(target: T, destination: Bundle) {
        HELPER.putInt(destination, "CreditsPrior", target.creditsPrior)
        HELPER.putInt(destination, "Price", target.price)
    }
}
