/*
 * Copies the activity's discovery preferences and its gender and type string arrays into a Bundle
 * and back through the Evernote state library's InjectionHelper.
 */
package de.tallator.bibflirt.ui.settings

import android.os.Bundle
import com.evernote.android.state.Bundler
import com.evernote.android.state.InjectionHelper
import com.evernote.android.state.Injector
import de.tallator.bibflirt.utils.DiscoveryPrefs
import java.util.HashMap

class `DiscoveryPreferencesActivity$$StateSaver`<T : DiscoveryPreferencesActivity> : Injector.Object<T>() {

    override fun save(activity: T, bundle: Bundle?) {
      
      // Each key must match the one read in restore, or that field comes back without its saved
      // value.
      HELPER.putParcelable(bundle, "discoveryPrefs", activity.discoveryPrefs);
      HELPER.putStringArray(bundle, "genders", activity.genders);
      HELPER.putStringArray(bundle, "types", activity.types);
      
    }

    override fun restore(activity: T, bundle: Bundle?) {
      
      activity.discoveryPrefs = HELPER.getParcelable(bundle, "discoveryPrefs") as DiscoveryPrefs;  
      activity.genders = HELPER.getStringArray(bundle, "genders") as kotlin.Array<kotlin.String>;  
      activity.types = HELPER.getStringArray(bundle, "types") as kotlin.Array<kotlin.String>;
            
    }

    companion object {

        /**
         * Nothing is added to this map here, so no custom Bundler is registered for these fields.
         */
        private val BUNDLERS: HashMap<String, Bundler<*>> = HashMap()
        private val HELPER = InjectionHelper("de.tallator.bibflirt.ui.settings.DiscoveryPreferencesActivity\$\$StateSaver", BUNDLERS)
    }

}
