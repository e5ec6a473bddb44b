package account

import android.app.Activity
import android.content.Intent
import de.tallator.bibflirt.ui.login.LoginActivity

/** Starts the app's session again from the launcher screen, in a fresh task. */
object SessionRestarter {
    fun restart(activity: Activity) {
        val intent = Intent(activity, LoginActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        activity.startActivity(intent)
    }
}
