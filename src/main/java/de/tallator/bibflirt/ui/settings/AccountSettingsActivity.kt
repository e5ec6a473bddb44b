/*
 * Shows an account settings fragment under a toolbar and keeps a reference to that fragment across
 * recreation. A fresh start adds a new fragment; onSaveInstanceState stores it under its class
 * name, and the next onCreate reads it back with that same key.
 */
package de.tallator.bibflirt.ui.settings

import android.os.Bundle
import android.view.WindowManager
import androidx.fragment.app.commit
import app.base.BaseActivity
import app.binding.ActivitySettingsBinding
import app.profile.settings.AccountSettingsFragment
import app.ui.animation.DialogButtonListener
import de.tallator.bibflirt.R

class AccountSettingsActivity : BaseActivity() {

    private val binding by lazy {
        ActivitySettingsBinding.inflate(layoutInflater)
    }

    lateinit var fragment: AccountSettingsFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        // Keeps the soft keyboard hidden when the screen opens.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)

        binding.title.setText(R.string.settings_acc_settings)
        binding.toolbar.setNavigationOnClickListener(DialogButtonListener(this, 6))

        // A null bundle means a fresh start; otherwise the fragment manager has already restored
        // the fragment, so adding it again would duplicate it.
        if (savedInstanceState == null) {
            fragment = AccountSettingsFragment()
            supportFragmentManager.commit {
                add(R.id.fragmentContainer, fragment)
            }
        } else {
            fragment = supportFragmentManager.getFragment(savedInstanceState, AccountSettingsFragment::class.java.name) as AccountSettingsFragment
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        val fm = supportFragmentManager

        // Save the fragment's instance
        if (fragment.isAdded) {
            fm.putFragment(outState, fragment.javaClass.name, fragment)
        }

        super.onSaveInstanceState(outState)
    }

    companion object {
        const val defaultFlag = 0
    }
}
