/*
 * Saves and restores an EndRegistrationFragment's birthday and city in a Bundle for the
 * Android-State library. The date goes in as a Serializable and the city as a Parcelable, under
 * keys that save and restore must share exactly.
 */
package de.tallator.bibflirt.ui.registration

import android.os.Bundle
import com.evernote.android.state.Bundler
import com.evernote.android.state.InjectionHelper
import com.evernote.android.state.Injector
import java.time.LocalDate
import java.util.HashMap

internal class `EndRegistrationFragment$$StateSaver`<T : EndRegistrationFragment> : Injector.Object<T>() {
    override fun save(target: T, state: Bundle) {
        HELPER.putSerializable(state, "Bday", target.bday)
        HELPER.putParcelable(state, "city", target.city)
    }

    override fun restore(target: T, state: Bundle) {
        target.bday = HELPER.getSerializable(state, "Bday") as LocalDate?
        target.city = HELPER.getParcelable(state, "city")
    }

    companion object {
        private const val NAME = "de.tallator.bibflirt.ui.registration.EndRegistrationFragment\$\$StateSaver"

        /**
         * Left empty, so no custom bundlers are registered with the helper.
         */
        private val BUNDLERS = HashMap<String, Bundler<*>>()

        private val HELPER = InjectionHelper(NAME, BUNDLERS)
    }
}
