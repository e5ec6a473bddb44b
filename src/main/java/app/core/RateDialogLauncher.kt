/*
 * Decides whether to schedule the rating prompt after a launch, chat or match event. It keeps the
 * stored version code, the time of first use, and the launch and event counters in the app_rater
 * preferences. When the version code grows, it resets the launch count. It launches the delayed
 * dialog on the main dispatcher once 24 hours have passed and enough events have occurred, or when
 * the source is a chat.
 */
package app.core

import android.content.Context
import java.time.Duration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object RateDialogLauncher {
    private val rateDelay = Duration.ofHours(24)

    fun maybeShowRateDialog(source: Int) {
        val appVersionCode = 10019
        val isLaunch = source == 1
        val isChat = source == 2
        // Source 1, 2 and 3 map to names; any other value throws before anything is written.
        val sourceName = when (source) {
            1 -> "launch"
            2 -> "chat"
            3 -> "match"
            else -> throw NoWhenBranchMatchedException()
        }

        val preferences = AppContextHolder.getApplication().getSharedPreferences("app_rater", Context.MODE_PRIVATE)
        val editor = preferences.edit()
        if (preferences.getBoolean("show_again", true)) {
            val previousVersionCode = preferences.getInt("version_code", 0)
            // First run: stores the version and the current time, which starts the 24-hour wait.
            if (previousVersionCode == 0) {
                editor.putInt("version_code", appVersionCode)
                editor.putLong("date_new_update_launch", System.currentTimeMillis())
                editor.putBoolean("show_again", true)
            } else if (appVersionCode > previousVersionCode) {
                editor.putInt("version_code", appVersionCode)
                editor.putInt("launch_count", 3)
                editor.putBoolean("show_again", true)
            }

            if (isLaunch) {
                // After an upgrade this writes 3 + 1 = 4 and replaces the 3 put above in the same
                // editor. Otherwise it writes the stored count + 1.
                editor.putInt("launch_count", (if (previousVersionCode != 0 && appVersionCode > previousVersionCode) 3 else preferences.getInt("launch_count", 0)) + 1)
            } else {
                editor.putInt("event_count", preferences.getInt("event_count", 0) + 1)
            }

            // apply updates the in-memory preferences at once, so the reads below see the new
            // counts.
            editor.apply()
            val nowInMillis = System.currentTimeMillis()
            val dateNewUpdateLaunch = preferences.getLong("date_new_update_launch", 0L)
            // Example: on first use at time T the launch count is 1, and after the fourth launch
            // it is 4 > 3, but nothing is shown before T + 24 h. A chat skips the count check but
            // not the time check.
            if (nowInMillis >= rateDelay.toMillis() + dateNewUpdateLaunch && (preferences.getInt(
                    "launch_count",
                    0
                ) > 3 || preferences.getInt("event_count", 0) > 3 || isChat)
            ) {
                AppScope.scope.launch(Dispatchers.Main) {
                    showRateDialog(preferences, sourceName, null)
                }
            }
        }
    }
}
