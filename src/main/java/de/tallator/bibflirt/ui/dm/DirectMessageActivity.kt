/*
 * Hosts one DirectMessageFragment under a toolbar whose back action finishes the activity, and
 * picks the title by whether the launching intent has a "motd" extra. On a fresh start the
 * fragment gets the intent's extras as its arguments and is added to the container. After
 * recreation, the same fragment is fetched from the saved bundle under its class name, which
 * onSaveInstanceState stored there. The matching $$StateSaver class reads and writes hasSent, and
 * IntentFactory builds a launching intent carrying only the "uri" extra.
 */
package de.tallator.bibflirt.ui.dm

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.commit
import app.base.BaseActivity
import com.evernote.android.state.State
import app.binding.ActivitySettingsBinding
import de.tallator.bibflirt.R

class DirectMessageActivity : BaseActivity() {
    private val binding by lazy { ActivitySettingsBinding.inflate(layoutInflater) }

    @State var hasSent: Boolean = false

    private lateinit var fragment: DirectMessageFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)

        // Only the presence of the "motd" key matters here; its value is never read.
        if (intent.hasExtra("motd")) {
            binding.title.setText(R.string.motd_title)
        } else {
            binding.title.setText(R.string.activity_direct_msg_label)
        }
        binding.toolbar.setNavigationOnClickListener { finish() }

        // A null bundle means a fresh start, and only then is a fragment added; on recreation the
        // fragment manager brings back the one already added.
        if (savedInstanceState == null) {
            fragment = DirectMessageFragment()
            fragment.arguments = intent.extras
            supportFragmentManager.commit {
                add(R.id.fragmentContainer, fragment)
            }
        } else {
            // The key matches the one written in onSaveInstanceState, because the stored
            // fragment's runtime class is DirectMessageFragment.
            fragment = (supportFragmentManager.getFragment(savedInstanceState, DirectMessageFragment::class.java.name) as DirectMessageFragment?)!!
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // putFragment needs a fragment that is currently in the manager, and it throws
        // IllegalStateException otherwise, so a fragment that is not added is left out of the
        // bundle.
        if (fragment.isAdded) {
            supportFragmentManager.putFragment(outState, fragment.javaClass.name, fragment)
        }
        super.onSaveInstanceState(outState)
    }

    object IntentFactory {
        @JvmStatic
        fun createIntent(context: FragmentActivity, dejavuUri: String): Intent {
            val intent = Intent(context, DirectMessageActivity::class.java)
            intent.putExtra("uri", dejavuUri)
            return intent
        }
    }
}
