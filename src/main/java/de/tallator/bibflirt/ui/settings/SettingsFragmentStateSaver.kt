/*
 * Saves and restores the four @State fields of SettingsFragment in a Bundle under fixed keys. The
 * two DiscoveryPrefs go in as Parcelables and the two string arrays as Serializables.
 */
package de.tallator.bibflirt.ui.settings

import android.os.Bundle

import com.evernote.android.state.Bundler
import com.evernote.android.state.InjectionHelper
import com.evernote.android.state.Injector

import de.tallator.bibflirt.utils.DiscoveryPrefs

import java.util.HashMap

class `SettingsFragment$$StateSaver`<T : SettingsFragment> : Injector.Object<T>() {

    companion object {
        private val BUNDLERS = HashMap<String, Bundler<*>>()
        /**
         * The helper gets the saver's class name and the bundler map, which nothing here fills.
         */
        private val HELPER = InjectionHelper("de.tallator.bibflirt.ui.settings.SettingsFragment\$\$StateSaver", BUNDLERS)
    }

    /**
     * Reads back what save wrote, so each key here must match the one used in save exactly.
     */
    override fun restore(target: T, source: Bundle) {
        target.discoveryPrefs = HELPER.getParcelable(source, "DiscoveryPrefs") as DiscoveryPrefs
        target.genders = HELPER.getSerializable(source, "Genders") as Array<String>
        target.oldDiscoveryPrefs = HELPER.getParcelable(source, "OldDiscoveryPrefs") as DiscoveryPrefs
        target.types = HELPER.getSerializable(source, "Types") as Array<String>
    }

    override fun save(target: T, source: Bundle) {
        HELPER.putParcelable(source, "DiscoveryPrefs", target.discoveryPrefs)
        HELPER.putSerializable(source, "Genders", target.genders)
        HELPER.putParcelable(source, "OldDiscoveryPrefs", target.oldDiscoveryPrefs)
        HELPER.putSerializable(source, "Types", target.types)
    }

}
