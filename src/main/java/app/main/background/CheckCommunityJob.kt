/*
 * Does nothing unless the view model allows ads; otherwise it stamps the community popup time with
 * the current millis and then sends true on the subscription channel.
 */
package app.main.background

import androidx.datastore.preferences.core.edit
import app.core.PreferencesStore
import de.tallator.bibflirt.ui.main.MainViewModel

class CheckCommunityJob(private val viewModel: MainViewModel) {

    suspend fun run() {
        if (!viewModel.shouldShowAds()) return

        PreferencesStore.dataStore.edit { prefs ->
            prefs[PreferencesStore.communityPopupTime] = System.currentTimeMillis()
        }

        viewModel.subscriptionChannel.send(true)
    }
}
