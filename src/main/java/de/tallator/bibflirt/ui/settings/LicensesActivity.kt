/*
 * Shows privacy opt-out switches, a privacy link and open-source license entries in one list, and
 * passes clicks to LicenseClickHandler. Rows are built once from string resources and user
 * preferences, then handed to LicenseAdapter with a click callback wrapping the handler. A Custom
 * Tabs connection shared through the companion is bound while the screen is visible.
 */
package de.tallator.bibflirt.ui.settings

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import api.Subscription
import app.base.BaseActivity
import app.profile.settings.LicenseAdapter
import app.profile.settings.LicenseClickCallback
import app.profile.settings.LicenseClickHandler
import app.profile.settings.LicenseItem
import de.tallator.bibflirt.R
import androidx.browser.customtabs.CustomTabsClient

class LicensesActivity : BaseActivity() {

    /**
     * Built by LicensesBindingFactory on first access, which setContentView in onCreate triggers;
     * it is unsynchronized, so use it only from the main thread.
     */
    private val binding by lazy(LazyThreadSafetyMode.NONE, LicensesBindingFactory(this))

    /**
     * Evaluated on first use in onCreate, so each opt-out switch shows the preference value read
     * at that moment; later preference changes appear only in a new activity instance.
     */
    private val licenseItems by lazy {
        // Rows appear in list order with index running 1 to 19. Header rows open the privacy and
        // license sections, and each opt-out row reads its own boolean preference, which defaults
        // to false when unset.
        listOf(
            LicenseItem(
                title = getString(R.string.privacy),
                index = 1,
                header = true
            ),
            LicenseItem(
                title = getString(R.string.fb_opt_out),
                index = 2,
                opt_out = true,
                opt_out_is_active = Subscription.getUserPrefs()
                    .getBoolean("facebook_opt_out", false),
                show_divider = true
            ),
            LicenseItem(
                title = getString(R.string.fb2_opt_out),
                index = 3,
                opt_out = true,
                opt_out_is_active = Subscription.getUserPrefs()
                    .getBoolean("facebook2_opt_out", false),
                show_divider = true
            ),
            LicenseItem(
                title = getString(R.string.data_protection),
                index = 4,
                value = "https://www.social-app.example/privacy",
                arrow = true
            ),
            LicenseItem(
                getString(R.string.open_source_licenses),
                5,
                header = true
            ),
            LicenseItem("Kotlin", 6, "kotlin", show_divider = true),
            LicenseItem("Facebook", 7, "facebook", show_divider = true),
            LicenseItem("Gson", 8, "gson", show_divider = true),
            LicenseItem("Bolts", 9, "bolts", show_divider = true),
            LicenseItem("Coil", 10, "coil", show_divider = true),
            LicenseItem("LeakCanary", 11, "leakcanary", show_divider = true),
            LicenseItem("Retrofit", 12, "retrofit", show_divider = true),
            LicenseItem("Okio", 13, "okio", show_divider = true),
            LicenseItem("Android-state", 14, "androidstate", show_divider = true),
            LicenseItem("ShortcutBadger", 15, "shortcutbadger", show_divider = true),
            LicenseItem("EventBus", 16, "eventbus", show_divider = true, arrow = true),
            LicenseItem(
                title = getString(R.string.google_analytics_opt_out),
                index = 17,
                opt_out = true,
                opt_out_is_active = Subscription.getUserPrefs()
                    .getBoolean("google_analytics_opt_out", false)
            ),
            LicenseItem(
                title = getString(R.string.crashlytics_opt_out),
                index = 18,
                opt_out = true,
                opt_out_is_active = Subscription.getUserPrefs()
                    .getBoolean("crashlytics_opt_out", false)
            ),
            LicenseItem(
                title = getString(R.string.branch_opt_out),
                index = 19,
                opt_out = true,
                opt_out_is_active = Subscription.getUserPrefs()
                    .getBoolean("branch_opt_out", false)
            )
        )
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        // Clears the window background, leaving the layout to draw its own.
        window.setBackgroundDrawable(null)

        binding.titleTv.setText(R.string.tools)
        binding.toolbar.setNavigationOnClickListener { finish() }

        binding.list.apply {
            // Lets the RecyclerView skip re-measuring itself when adapter contents change; the
            // item list here is fixed.
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(context)
            adapter = LicenseAdapter(
                licenseItems,
                LicenseClickCallback(LicenseClickHandler(this@LicensesActivity))
            )
        }
    }

    override fun onStart() {
        super.onStart()
        // Binding in onStart and unbinding in onStop keeps the connection alive only while the
        // activity is visible.
        CustomTabsClient.bindCustomTabsService(this, "com.android.chrome", serviceConnection)
    }

    override fun onStop() {
        super.onStop()
        unbindService(serviceConnection)
    }

    companion object {
        /**
         * Lives in the companion, so one connection object is shared by every LicensesActivity
         * instance.
         */
        val serviceConnection = CustomTabsConnection()
    }
}
