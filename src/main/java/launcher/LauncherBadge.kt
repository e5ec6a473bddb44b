package launcher

import android.content.Context

/**
 * The number shown on the launcher icon (unread chats plus new people and notes, capped by the
 * callers). Launchers read it from the app's notifications; the count is kept in the user
 * preferences under "launcher_badge" for the notification code to show.
 */
object LauncherBadge {
    fun update(count: Int, context: Context) {
        context.applicationContext
            .getSharedPreferences("de.tallator.bibflirt_sharedpreferences_user", Context.MODE_PRIVATE)
            .edit()
            .putInt("launcher_badge", maxOf(0, count))
            .apply()
    }
}
