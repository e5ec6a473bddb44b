/*
 * Writes five ProfileFragment properties into a Bundle and reads them back under the same keys
 * through the Android-State library's InjectionHelper. BodyArts goes through a Translation array
 * bundler registered by key, and the other properties use int, boolean or Serializable entries.
 */
package de.tallator.bibflirt.ui.profile.my

import android.os.Bundle
import com.evernote.android.state.Bundler
import com.evernote.android.state.InjectionHelper
import com.evernote.android.state.Injector
import de.tallator.bibflirt.models.Translation

class `ProfileFragment$$StateSaver`<T : ProfileFragment> : Injector.Object<T>() {
    override fun restore(target: T, state: Bundle?) {
        // Every key here must match the one used in save; a renamed key would not find the stored
        // value.
        target.activeProfilePicture = HELPER.getInt(state, "ActiveProfilePicture")
        target.bodyArts = HELPER.getWithBundler(state, "BodyArts") as Array<Translation>
        target.checkedBodyArts = HELPER.getSerializable(state, "checkedBodyArts") as BooleanArray
        target.fromLogin = HELPER.getBoolean(state, "FromLogin")
        target.pictureWasTaken = HELPER.getBoolean(state, "PictureWasTaken")
    }

    override fun save(target: T, state: Bundle?) {
        HELPER.putInt(state, "ActiveProfilePicture", target.activeProfilePicture)
        HELPER.putWithBundler(state, "BodyArts", target.bodyArts)
        HELPER.putSerializable(state, "checkedBodyArts", target.checkedBodyArts)
        HELPER.putBoolean(state, "FromLogin", target.fromLogin)
        HELPER.putBoolean(state, "PictureWasTaken", target.pictureWasTaken)
    }

    companion object {
        private val HELPER: InjectionHelper

        /** Map of all field names with their specialized bundler classes. */
        private val BUNDLERS: HashMap<String, Bundler<*>> = HashMap()

        // generated code
        init {
            // The bundler must be registered before HELPER is created, because the helper receives
            // this map. BUNDLERS is initialized at its declaration, which runs ahead of this
            // block.
            BUNDLERS.put("BodyArts", Translation.ArrayBundler())
            HELPER = InjectionHelper(
                "de.tallator.bibflirt.ui.profile.my.ProfileFragment\$\$StateSaver",
                BUNDLERS
            )
        }
    }
}
