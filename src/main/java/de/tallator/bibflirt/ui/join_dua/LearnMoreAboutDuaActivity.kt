/*
 * Hosts one info fragment in a screen built on the settings layout: onCreate puts a close icon and
 * a title on the toolbar. It then adds the fragment on a first start, or reads it back from the
 * saved bundle under its class name, which is the key onSaveInstanceState writes.
 */
package de.tallator.bibflirt.ui.join_dua

import android.os.Bundle
import app.base.BaseActivity
import app.binding.ActivitySettingsBinding
import de.tallator.bibflirt.R
import learnmore.LearnMoreAboutDuaFragment
import boost.overview.NavigationClickListener

class LearnMoreAboutDuaActivity : BaseActivity() {

    private val binding by lazy(LazyThreadSafetyMode.NONE) { ActivitySettingsBinding.inflate(layoutInflater) }
    private lateinit var infoFragment: LearnMoreAboutDuaFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        window.setBackgroundDrawable(null)

        // Update app bar with title and icon
        binding.toolbar.setNavigationIcon(R.drawable.ic_close_24dp)
        binding.title.setText(R.string.more_info)

        // Click listeners
        binding.toolbar.setNavigationOnClickListener(
            NavigationClickListener(this, 3)
        )

        // Fragment
        if (savedInstanceState == null) {
            infoFragment = LearnMoreAboutDuaFragment()
            supportFragmentManager.beginTransaction()
                .add(R.id.fragmentContainer, infoFragment)
                .commit()
        } else {
            infoFragment = (supportFragmentManager.getFragment(
                savedInstanceState, LearnMoreAboutDuaFragment::class.java.name) as LearnMoreAboutDuaFragment?)!!
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // putFragment needs a fragment that is attached to this manager, so one that is not added
        // is skipped.
        if (infoFragment.isAdded)
            supportFragmentManager.putFragment(outState, infoFragment::class.java.name, infoFragment)
        super.onSaveInstanceState(outState)
    }
}
