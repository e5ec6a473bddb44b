/*
 * Handles a tap on the compose button. It resets the button and bumps a launch counter in private
 * preferences. The first launch ever opens the tutorial, and every later one opens the selection
 * screen; both are told whether the GPS hint bar is showing.
 */
package app.main.background

import android.content.Context
import android.content.Intent
import android.view.View
import de.tallator.bibflirt.ui.compose.ComposeSelectionActivity
import de.tallator.bibflirt.ui.compose.ComposeTutorialActivity
import de.tallator.bibflirt.ui.main.MainActivity

/**
 * MainActivity FAB paspaudimo lambda: resetFab(), padidina launched_compose skaitikli; pirma karta
 * rodoma ComposeTutorialActivity, kitais kartais atidaroma ComposeSelectionActivity.
 */
internal class ComposeFabClickHandler(
    private val activity: MainActivity
) : (View) -> Unit {
    override fun invoke(v: View) {
        activity.resetFab()
        val prefs = activity.getSharedPreferences("compose_tutorial", Context.MODE_PRIVATE)
        // A missing key reads as 0, so a fresh install takes the tutorial branch. The count is
        // saved before branching, so the next tap reads 1.
        val launched = prefs.getInt("launched_compose", 0)
        prefs.edit().putInt("launched_compose", launched + 1).apply()
        val gpsShown = activity.gpsHintBar.isShown()

        if (launched == 0) {
            ComposeTutorialActivity.Launcher.launch(activity, activity.binding.fab, true, gpsShown)
        } else {
            val intent = Intent(activity, ComposeSelectionActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
            // Carries the GPS hint bar's visibility under the snack key.
            intent.putExtra("fab_with_snack", gpsShown)
            intent.putExtra("fab_with_bottombar", true)
            activity.startActivity(intent)
        }
    }
}
