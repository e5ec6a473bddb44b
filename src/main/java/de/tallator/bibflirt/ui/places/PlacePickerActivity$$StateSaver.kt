/*
 * Saves and restores PlacePickerActivity's searchQuery in a Bundle under the key "SearchQuery",
 * acting as that activity's Injector.Object; both directions go through one shared
 * InjectionHelper.
 */
package de.tallator.bibflirt.ui.places

import android.os.Bundle
import com.evernote.android.state.Bundler
import com.evernote.android.state.InjectionHelper
import com.evernote.android.state.Injector
import java.util.HashMap

class `PlacePickerActivity$$StateSaver`<T:PlacePickerActivity> :Injector.Object<T>() {
    /** @see Injector.Object.restore */
    override fun restore(target:T, savedState:Bundle) {
        target.searchQuery = HELPER.getString(savedState, "SearchQuery")
    }
    /** @see Injector.Object.save */
    override fun save(target:T, state:Bundle) {
        HELPER.putString(state, "SearchQuery", target.searchQuery)
    }
    /** Injection helper */
    private companion object {
        /**
         * No custom bundlers are registered, so this map stays empty.
         */
        val BUNDLERS = HashMap<String, Bundler<*>>()
        val HELPER = InjectionHelper(
            "de.tallator.bibflirt.ui.places.PlacePickerActivity\$\$StateSaver",
            BUNDLERS
        )
    }
}
