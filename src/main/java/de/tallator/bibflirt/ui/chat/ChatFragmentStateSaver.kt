/*
 * Copies twelve ChatFragment fields into an Android Bundle and back so the fragment's chat state
 * survives recreation, using the Android-State library's InjectionHelper for the typed put and get
 * calls. save writes each field under a fixed string key, and restore reads the same keys back
 * into the fragment, so both methods must keep their key strings and value types in step.
 */
package de.tallator.bibflirt.ui.chat

import android.os.Bundle
import com.evernote.android.state.Bundler
import com.evernote.android.state.InjectionHelper
import com.evernote.android.state.Injector
import java.util.HashMap

class `ChatFragment$$StateSaver`<T : ChatFragment> : Injector.Object<T>() {
    /**
     * Reads each field by key with the getter matching its type; because lookup is by key, the
     * order of these lines does not matter.
     */
    override fun restore(target: T, savedInstanceState: Bundle) {
        target.chatId = HELPER.getInt(savedInstanceState, "ChatId")
        target.directMsgLimitState = HELPER.getString(savedInstanceState, "DirectMsgLimitState")
        target.firstName = HELPER.getString(savedInstanceState, "FirstName")
        target.hasAlreadySentEvent = HELPER.getBoolean(savedInstanceState, "HasAlreadySentEvent")
        target.hasSeen = HELPER.getBoolean(savedInstanceState, "HasSeen")
        target.hasSeenBoostDialog = HELPER.getBoolean(savedInstanceState, "HasSeenBoostDialog")
        target.idOfLastRequest = HELPER.getInt(savedInstanceState, "IdOfLastRequest")
        // The key is "CurrentUser", not the field name, so the matching put in save must keep this
        // exact spelling.
        target.isCurrentUser = HELPER.getBoolean(savedInstanceState, "CurrentUser")
        target.lastSendEvent = HELPER.getLong(savedInstanceState, "LastSendEvent")
        target.myEventName = HELPER.getString(savedInstanceState, "MyEventName")
        target.otherUserId = HELPER.getInt(savedInstanceState, "OtherUserId")
        target.presenceChannelName = HELPER.getString(savedInstanceState, "PresenceChannelName")
    }

    /**
     * Mirrors restore key for key; a key or type changed only here would leave that field
     * unrestored.
     */
    override fun save(target: T, outState: Bundle) {
        HELPER.putInt(outState, "ChatId", target.chatId)
        HELPER.putString(outState, "DirectMsgLimitState", target.directMsgLimitState)
        HELPER.putString(outState, "FirstName", target.firstName)
        HELPER.putBoolean(outState, "HasAlreadySentEvent", target.hasAlreadySentEvent)
        HELPER.putBoolean(outState, "HasSeen", target.hasSeen)
        HELPER.putBoolean(outState, "HasSeenBoostDialog", target.hasSeenBoostDialog)
        HELPER.putInt(outState, "IdOfLastRequest", target.idOfLastRequest)
        HELPER.putBoolean(outState, "CurrentUser", target.isCurrentUser)
        HELPER.putLong(outState, "LastSendEvent", target.lastSendEvent)
        HELPER.putString(outState, "MyEventName", target.myEventName)
        HELPER.putInt(outState, "OtherUserId", target.otherUserId)
        HELPER.putString(outState, "PresenceChannelName", target.presenceChannelName)
    }

    companion object {
        /**
         * Nothing in this class adds to this map, so no custom bundlers are registered and only
         * the typed put and get calls are used.
         */
        private val BUNDLERS: HashMap<String, Bundler<*>> = HashMap()
        /**
         * The helper is shared by every instance and carries this class's qualified name together
         * with the bundler map.
         */
        private val HELPER = InjectionHelper("de.tallator.bibflirt.ui.chat.ChatFragment\$\$StateSaver", BUNDLERS)
    }
}
