/*
 * Hosts an InviteFriendsVisitorFragment and registers itself as that fragment's
 * SharedClickListener, so a finished share sets RESULT_OK for the caller. The fragment is added
 * without arguments on a fresh start and fetched back from the saved bundle by class name after
 * recreation. The listener is assigned on both paths, because the fragment's lateinit listener is
 * otherwise not set to this activity instance.
 */
package de.tallator.bibflirt.ui.friends

import android.os.Bundle
import androidx.fragment.app.commit
import app.base.BaseActivity
import app.binding.ActivitySettingsBinding
import de.tallator.bibflirt.R

class InviteFriendsVisitorActivity : BaseActivity(), InviteFriendsVisitorFragment.SharedClickListener {
    private val binding by lazy { ActivitySettingsBinding.inflate(layoutInflater) }

    private lateinit var fragment: InviteFriendsVisitorFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)

        window.setBackgroundDrawable(null)
        binding.title.setText(R.string.activity_invite_friends_label_subscribed)
        binding.toolbar.setNavigationOnClickListener { finish() }

        if (savedInstanceState == null) {
            fragment = InviteFriendsVisitorFragment()
            supportFragmentManager.commit {
                add(R.id.fragmentContainer, fragment)
            }
        } else {
            // The key matches the one written in onSaveInstanceState, since the stored fragment's
            // class is InviteFriendsVisitorFragment.
            fragment = (supportFragmentManager.getFragment(savedInstanceState, InviteFriendsVisitorFragment::class.java.name) as InviteFriendsVisitorFragment?)!!
        }

        fragment.sharedClickedListener = this
    }

    override fun onSaveInstanceState(outState: Bundle) {
        if (fragment.isAdded) {
            supportFragmentManager.putFragment(outState, fragment.javaClass.name, fragment)
        }
        super.onSaveInstanceState(outState)
    }

    /**
     * Only the result code is set, and the activity stays open; onCompleted in the interface
     * forwards here by default, whatever the medium.
     */
    override fun onShareCompleted() {
        setResult(RESULT_OK)
    }
}
