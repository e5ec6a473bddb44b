/*
 * Copies eight fields of a NoteDetailsActivity into a Bundle and back under fixed string keys,
 * using the Android-State library's InjectionHelper. save writes each field with a type-specific
 * put call, and restore reads it back with the matching get call. The companion builds one helper
 * that all instances of this saver share.
 */
package de.tallator.bibflirt.ui.notes.details

import android.os.Bundle
import com.evernote.android.state.Bundler
import com.evernote.android.state.InjectionHelper
import com.evernote.android.state.Injector
import java.util.HashMap

// Saves and restores the @State fields of NoteDetailsActivity; found by its class name.
open class `NoteDetailsActivity$$StateSaver`<T : NoteDetailsActivity> : Injector.Object<T>() {

    /**
     * Keys differ in case, as in "ZenreNixType" next to "downVoted", and must match restore
     * exactly.
     */
    override fun save(target: T, state: Bundle) {
        HELPER.putString(state, "downVoted", target.downVoted)
        HELPER.putString(state, "ZenreNixType", target.zenreNixType)
        HELPER.putInt(state, "MapsViewed", target.mapsViewed)
        HELPER.putInt(state, "MatchDetailsViewed", target.matchDetailsViewed)
        HELPER.putLong(state, "PublicId", target.publicId)
        HELPER.putString(state, "sharedClicks", target.sharedClicks)
        HELPER.putString(state, "spamReports", target.spamReports)
        HELPER.putString(state, "upVoted", target.upVoted)
    }

    /**
     * If a key or its type changes in only one of save and restore, that field is lost when the
     * activity is recreated.
     */
    override fun restore(target: T, state: Bundle) {
        target.downVoted = HELPER.getString(state, "downVoted")
        target.zenreNixType = HELPER.getString(state, "ZenreNixType")
        target.mapsViewed = HELPER.getInt(state, "MapsViewed")
        target.matchDetailsViewed = HELPER.getInt(state, "MatchDetailsViewed")
        target.publicId = HELPER.getLong(state, "PublicId")
        target.sharedClicks = HELPER.getString(state, "sharedClicks")
        target.spamReports = HELPER.getString(state, "spamReports")
        target.upVoted = HELPER.getString(state, "upVoted")
    }

    companion object {

        private val HELPER: InjectionHelper
        /**
         * No custom Bundler is registered, so the map stays empty.
         */
        private val BUNDLERS = HashMap<String, Bundler<*>>()

        init {
            // The name passed is this saver's own class name.
            HELPER = InjectionHelper("de.tallator.bibflirt.ui.notes.details.NoteDetailsActivity\$\$StateSaver", BUNDLERS)
        }
    }
}
