/*
 * Shows a FeedbackFragment under a toolbar with a close icon that finishes the activity, and logs
 * a new ModelConfig at debug level on every creation. It first tries to recover the fragment from
 * the saved bundle. If none was recovered, it creates one with the intent's extras as arguments
 * and adds it, so after onCreate the fragment field is always set by one of the two paths.
 */
package de.tallator.bibflirt.ui.feedback

import android.os.Bundle
import androidx.fragment.app.commit
import app.base.BaseActivity
import app.binding.ActivitySettingsBinding
import de.tallator.bibflirt.R
import de.tallator.bibflirt.models.ModelConfig
import timber.log.Timber
import feedback.FeedbackFragment

class FeedbackActivity : BaseActivity() {
    val binding by lazy { ActivitySettingsBinding.inflate(layoutInflater) }

    private lateinit var fragment: FeedbackFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)

        // Removes the window's background drawable, so only the layout draws behind the content.
        window.setBackgroundDrawable(null)

        binding.toolbar.setNavigationIcon(R.drawable.ic_close_24dp)
        binding.toolbar.setNavigationOnClickListener { finish() }

        binding.title.setText(R.string.title_activity_feedback)

        Timber.d(ModelConfig().toString())

        if (savedInstanceState != null) {
            // Restore the fragment's instance
            (supportFragmentManager.getFragment(savedInstanceState, FeedbackFragment::class.java.name) as FeedbackFragment?)?.also {
                fragment = it
            }
        }
        // This check covers both a null bundle and a bundle that holds no stored fragment.
        if (!::fragment.isInitialized) {
            FeedbackFragment().also {
                fragment = it
                it.arguments = intent.extras
                supportFragmentManager.commit {
                    add(R.id.fragmentContainer, it)
                }
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        fragment.also {
            // Only a fragment still in the manager can be put into the bundle under its class
            // name.
            if (it.isAdded)
                supportFragmentManager.putFragment(outState, it.javaClass.name, it)
        }
        super.onSaveInstanceState(outState)
    }
}
