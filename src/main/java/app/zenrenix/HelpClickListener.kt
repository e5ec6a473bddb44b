/*
 * Opens web page 4 in the menu's activity, using the shared Custom Tabs session.
 */
package app.zenrenix

import android.view.View
import app.web.WebPageLauncher

class HelpClickListener(private val menu: MenuFragment) : (View) -> Unit {
	override fun invoke(view: View) {
		val activity = menu.activity!!
		WebPageLauncher.launch(4, activity, MenuFragment.boundClient)
	}
}
