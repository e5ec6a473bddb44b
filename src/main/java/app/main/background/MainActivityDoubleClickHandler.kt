package app.main.background

import android.view.View
import de.tallator.bibflirt.ui.main.MainActivity

/**
 * MainActivity dvigubo paspaudimo lambda: jei aktyvus fragmentas pridetas ir igyvendina
 * MainNavigationCallbacks — kvieciamas onNavigateUp().
 */
internal class MainActivityDoubleClickHandler(
    private val activity: MainActivity
) : (View) -> Unit {
    override fun invoke(v: View) {
        val f = activity.getActiveFragment()
        // The handler acts only on an added fragment that implements MainNavigationCallbacks;
        // otherwise the double click does nothing.
        if (f != null && f.isAdded() && f is MainActivity.MainNavigationCallbacks) {
            f.onNavigateUp()
        }
    }
}
