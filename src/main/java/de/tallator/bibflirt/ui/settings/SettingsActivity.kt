/*
 * Hosts SettingsFragment under a toolbar that also serves as the action bar. It keeps a reference
 * to the fragment across recreation so that a back press can save its settings first.
 */
package de.tallator.bibflirt.ui.settings

import android.os.Bundle
import androidx.fragment.app.commit
import app.base.BaseActivity
import app.core.finishTask
import app.core.isActiveFragment
import de.tallator.bibflirt.R

class SettingsActivity : BaseActivity() {

    /**
     * Built by SettingsBindingFactory when setContentView first reads it; unsynchronized, so main
     * thread only.
     */
    private val binding by lazy(LazyThreadSafetyMode.NONE, SettingsBindingFactory(this))
    private lateinit var fragment: SettingsFragment

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        window.setBackgroundDrawable(null)

        binding.titleTv.setText(R.string.activity_settings_label)
        setSupportActionBar(binding.toolbar)    // the fragment's Done item lives in the action bar
        // The layout's own title view shows the label, so the action bar title is turned off to
        // avoid showing it twice.
        supportActionBar?.setDisplayShowTitleEnabled(false)
        binding.toolbar.setNavigationOnClickListener { finish() }

        if (savedInstanceState == null) {
            fragment = SettingsFragment()
            supportFragmentManager.commit {
                add(R.id.fragmentContainer, fragment)
            }
        } else {
            // Restore the fragment instance stored in onSaveInstanceState
            fragment = (SavedFragments.restore(
                supportFragmentManager,
                "supportFragmentManager",
                SettingsFragment::class.java,
                savedInstanceState
            ) as SettingsFragment?)!!
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // A fragment that is not attached cannot be put into the bundle, hence the check.
        if (fragment.isAdded) {
            supportFragmentManager.putFragment(outState, fragment.javaClass.name, fragment)
        }
        super.onSaveInstanceState(outState)
    }

    /**
     * Back saves the fragment's settings only when it reports itself active, then ends through
     * finishTask instead of the default back handling.
     */
    override fun onBackPressed() {
        if (fragment.isActiveFragment()) {
            fragment.saveSettings()
        }
        finishTask()
    }

    companion object {
        const val initialValue = 0
    }
}
