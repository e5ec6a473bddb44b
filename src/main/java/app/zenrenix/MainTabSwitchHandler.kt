/*
 * Click handler that sets the badge count LiveData to the current page position when that position
 * is 0 or 1; any other position leaves it unchanged.
 */
package app.zenrenix

import android.view.View
import de.tallator.bibflirt.ui.main.MainActivity

internal class MainTabSwitchHandler(private val activity: MainActivity) : (View) -> Unit {
    override fun invoke(view: View) {
        val model = activity.viewModel
        when (model.activity2!!.getCurrentPosition()) {
            0 -> {
                model.badgeCountLive.value = 0
            }

            1 -> {
                model.badgeCountLive.value = 1
            }
        }
    }
}
