package de.tallator.bibflirt.ui.profile.my

import androidx.core.content.edit
import api.appPrefs

/**
 * Tells whether the profile is sent for the first time and marks it as sent
 * in the preferences.
 */
internal object FirstProfileCheck : () -> Boolean by (object : () -> Boolean {
    override fun invoke(): Boolean {
        // Only the key's presence marks the profile as sent, not its stored value. After the first
        // call, this always returns false.
        val isFirstSending = !appPrefs.contains("profile_first_sent")
        if (isFirstSending) {
            appPrefs.edit {
                putInt("profile_first_sent", 1)
            }
        }
        return isFirstSending
    }
})
