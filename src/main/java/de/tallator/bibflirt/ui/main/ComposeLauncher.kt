package de.tallator.bibflirt.ui.main

import android.content.Context
import android.content.Intent
import de.tallator.bibflirt.ui.compose.ComposeSelectionActivity
import de.tallator.bibflirt.ui.compose.ComposeTutorialActivity

/**
 * MainActivity's compose button: the first time it shows the compose tutorial, later the choice
 * between a personal note and a general note. The launches are counted in the "compose_tutorial"
 * preferences ("launched_compose").
 */
object ComposeLauncher {
    fun launch(activity: MainActivity) {
        activity.shrinkFab()
        val prefs = activity.getSharedPreferences("compose_tutorial", Context.MODE_PRIVATE)
        val launched = prefs.getInt("launched_compose", 0)
        prefs.edit().putInt("launched_compose", launched + 1).apply()
        // The FAB keeps clear of the hint bar when that is showing.
        val gpsShown = activity.gpsHintBar.isShown
        if (launched == 0) {
            ComposeTutorialActivity.Launcher.launch(activity, activity.binding.fab, true, gpsShown)
        } else {
            val intent = Intent(activity, ComposeSelectionActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
            intent.putExtra("fab_with_snack", gpsShown)
            intent.putExtra("fab_with_bottombar", true)
            activity.startActivity(intent)
        }
    }
}
