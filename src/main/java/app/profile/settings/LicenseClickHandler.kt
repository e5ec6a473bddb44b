/*
 * Reacts to a tapped LicenseItem by the ordinal of its SettingsItemKind. Opt-out rows store their
 * checked state in the user preferences, ordinal 3 opens its url in a WebViewBottomSheet, ordinals
 * 5 to 15 open a bundled licence page in the same sheet, and other ordinals do nothing.
 * LicenseItem's index constructor picks values()[index - 1], so ordinal 3 is the row built with
 * index 4.
 */
package app.profile.settings

import android.os.Bundle
import androidx.core.content.edit
import api.Subscription
import de.tallator.bibflirt.ui.settings.LicensesActivity
import de.tallator.bibflirt.ui.settings.WebViewBottomSheet

class LicenseClickHandler(
    val activity: LicensesActivity
) : (LicenseItem) -> Unit {
    override fun invoke(licenseItem: LicenseItem) {
        // Entries are told apart by the ordinal of their settings item
        when (licenseItem.settingsItemEnums.ordinal) {
            1, 2, 16, 17, 18 -> {
                // Opt-out toggles are stored under a preference key per library
                val key = when (licenseItem.settingsItemEnums.ordinal) {
                    1 -> "facebook_opt_out"
                    2 -> "facebook2_opt_out"
                    16 -> "google_analytics_opt_out"
                    17 -> "crashlytics_opt_out"
                    18 -> "branch_opt_out"
                    else -> throw IllegalStateException()
                }
                // Written through the core-ktx edit block, which applies the change asynchronously
                // unless commit is requested.
                Subscription.getUserPrefs().edit {
                    putBoolean(key, licenseItem.isChecked)
                }
            }
            3 -> {
                // A null url throws here before any sheet is built.
                val url = licenseItem.url!!
                val sheet = WebViewBottomSheet()
                sheet.arguments = Bundle().apply { putString("url", url) }
                sheet.show(activity.supportFragmentManager, "WebViewBottomSheet")
            }
            in 5..15 -> {
                // Licence texts are bundled as HTML assets
                val url = "file:///android_asset/" + licenseItem.url!! + ".html"
                val sheet = WebViewBottomSheet()
                sheet.arguments = Bundle().apply { putString("url", url) }
                sheet.show(activity.supportFragmentManager, "WebViewBottomSheet")
            }
            else -> {}
        }
    }
}
