/*
 * Hosts the account settings fragment under a toolbar. It adds the fragment on first creation.
 * After recreation it fetches the restored instance back from the fragment manager, so the
 * saved-state path still holds a reference to it.
 */
package de.tallator.bibflirt.ui.settings

import android.os.Bundle
import android.view.WindowManager
import androidx.fragment.app.commit
import app.base.BaseActivity
import app.dialogs.DatePickerDialogFragment
import app.profile.settings.AccountSettingsFragment2 as AccountSettingsFragment
import de.tallator.bibflirt.R
import java.time.LocalDate

class EditAccountSettingsActivity : BaseActivity(), DatePickerDialogFragment.OnDateSelectedListener {

    /**
     * Inflated on first access, which setContentView triggers in onCreate; NONE skips locking, so
     * touch it only from the main thread.
     */
    val binding by lazy(LazyThreadSafetyMode.NONE, ViewBindingFactory(this))
    private lateinit var fragment: AccountSettingsFragment

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)

        // Keeps the soft keyboard hidden when the screen opens.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        binding.titleTv.setText(R.string.settings_acc_settings)
        binding.toolbar.setNavigationOnClickListener { finish() }

        // On recreation the fragment manager re-adds the fragment itself, so adding here again
        // would put a second copy into the container.
        if (savedInstanceState == null) {
            fragment = AccountSettingsFragment()
            supportFragmentManager.commit {
                add(R.id.fragmentContainer, fragment)
            }
        } else {
            // Restore the fragment instance stored in onSaveInstanceState
            fragment = (SavedFragments.restore(
                supportFragmentManager,
                "supportFragmentManager",
                AccountSettingsFragment::class.java,
                savedInstanceState
            ) as AccountSettingsFragment?)!!
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // putFragment fails for a fragment that is not attached, so the check skips saving it in
        // that case.
        if (fragment.isAdded) {
            supportFragmentManager.putFragment(outState, fragment.javaClass.name, fragment)
        }
        super.onSaveInstanceState(outState)
    }

    override fun onDateSelected(date: LocalDate) {

    }

    companion object {
        const val initialValue = 0
    }
}
