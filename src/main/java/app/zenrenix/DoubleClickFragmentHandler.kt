package app.zenrenix

import android.view.View
import de.tallator.bibflirt.ui.main.MainActivity

internal class DoubleClickFragmentHandler(private val activity: MainActivity) : (View) -> Unit {
    override fun invoke(view: View) {
        // If activity2 is null, fragment is also null and nothing is refreshed.
        val fragment = activity.viewModel.activity2?.getActiveFragment()
        // Only an attached fragment that can handle the request is notified.
        if (fragment?.isAdded == true && fragment is MainActivity.ScrollToTopListener) {
            fragment.onRefresh()
        }
    }
}
