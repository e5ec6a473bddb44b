/*
 * Click handler that shrinks the main activity's floating button, counts compose launches in
 * preferences, and opens either the compose tutorial or the compose selection screen. Both paths
 * tell the next screen whether the GPS snackbar is showing.
 */
package app.zenrenix

import android.content.Intent
import android.view.View
import androidx.core.content.edit
import de.tallator.bibflirt.ui.compose.ComposeSelectionActivity
import de.tallator.bibflirt.ui.compose.ComposeTutorialActivity
import de.tallator.bibflirt.ui.main.MainActivity

internal class ComposeLaunchHandler(private val activity: MainActivity) : (View) -> Unit {
    override fun invoke(view: View) {
        activity.shrinkFab()
        val preferences = activity.getSharedPreferences("compose_tutorial", 0)
        val launchCounter = preferences.getInt("launched_compose", 0)
        // The stored count is raised before the check, but the check uses the value read earlier,
        // so only the very first click sees 0; commit = false writes in the background through
        // apply.
        preferences.edit(commit = false) { putInt("launched_compose", launchCounter + 1) }
        // The tutorial is shown on the first launch only
        if (launchCounter == 0) {
            val fab = activity.binding.fab
            val y = activity.gpsSnackbar.isShowing()
            val intent = Intent(activity, ComposeTutorialActivity::class.java)
            // Centre coordinates are truncated to whole pixels, e.g. x 900 and width 112 give 956.
            intent.putExtra("extra_fab_cx_pos", (fab.x + fab.width / 2).toInt())
            intent.putExtra("extra_fab_cy_pos", (fab.y + fab.width / 2).toInt())
            intent.putExtra("fab_with_bottom_bar", true)
            intent.putExtra("fab_with_snack", y)
            activity.startActivity(intent)
        } else {
            val y2 = activity.gpsSnackbar.isShowing()
            val intent2 = Intent(activity, ComposeSelectionActivity::class.java)
            // The selection screen starts without the default window transition.
            intent2.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
            intent2.putExtra("fab_with_snack", y2)
            intent2.putExtra("fab_with_bottombar", true)
            activity.startActivity(intent2)
        }
    }
}
