/*
 * Starts LicensesActivity from the fragment, building the intent with the clicked view's context.
 */
package settings.account

import android.content.Intent
import android.view.View
import de.tallator.bibflirt.ui.settings.LicensesActivity

class LicensesClick(private val fragment: AccountSettingsFragment) : (View) -> Unit {
    override fun invoke(view: View) {
        fragment.startActivity(Intent(view.context, LicensesActivity::class.java))
    }
}
