/*
 * Opens the discovery preferences screen for the current main-screen tab, passing the tab number
 * (0 or 1) as the preferences type and expecting a result under request code 4162.
 */
package app.main.background

import android.content.Intent
import android.view.View
import de.tallator.bibflirt.ui.main.MainActivity
import de.tallator.bibflirt.ui.settings.DiscoveryPreferencesActivity

/**
 * MainActivity paspaudimo lambda: pozicija 0 — prefsType 0, pozicija 1 — prefsType 1, kitaip klaida;
 * atveria DiscoveryPreferencesActivity su `prefsType` ir uzklausos kodu 4162.
 */
internal class DiscoveryFiltersClickListener(
    private val activity: MainActivity
) : (View) -> Unit {
    override fun invoke(v: View) {
        val selectedTab = activity.getCurrentPosition()
        // Any other tab position throws, so this listener must only be reachable while the first
        // or second tab is current.
        val prefsType = when (selectedTab) {
            0 -> 0
            1 -> 1
            else -> throw IllegalStateException("discovery filters only in dejavu & notes")
        }

        val intent = Intent(activity, DiscoveryPreferencesActivity::class.java)
        intent.putExtra("prefsType", prefsType)
        activity.startActivityForResult(intent, 4162)
    }
}
