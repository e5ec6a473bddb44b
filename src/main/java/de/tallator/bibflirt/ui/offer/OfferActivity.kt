/*
 * Hosts one OfferFragment full screen with the toolbar hidden, and passes the launching intent's
 * extras on as the fragment's arguments. On first creation the fragment is added to the container.
 * On recreation the same instance is looked up in the saved state under its class name, which
 * onSaveInstanceState stores only while the fragment is added.
 */
package de.tallator.bibflirt.ui.offer

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.commit
import app.base.BaseActivity
import de.tallator.bibflirt.R
import app.binding.OldActivityBinding
import de.tallator.bibflirt.ui.main.MainActivity

class OfferActivity : BaseActivity() {
    /**
     * LazyThreadSafetyMode.NONE skips locking, and this class touches the binding only from its
     * lifecycle callbacks.
     */
    private val binding by lazy(LazyThreadSafetyMode.NONE) { OldActivityBinding.inflate(layoutInflater) }
    lateinit var fragment: OfferFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        window.setBackgroundDrawable(null)
        with(binding) {
            toolbar.visibility = View.GONE
        }
        if (savedInstanceState == null) {
            fragment = OfferFragment()
            fragment.arguments = intent.extras
            supportFragmentManager.commit {
                add(R.id.fragmentContainer, fragment)
            }
        } else {
            // The key must match the one onSaveInstanceState writes: fragment.javaClass.name
            // equals OfferFragment::class.java.name while the instance is exactly an
            // OfferFragment.
            fragment = (supportFragmentManager.getFragment(
                savedInstanceState,
                OfferFragment::class.java.name
            ) as OfferFragment?)!!
        }
    }

    override fun onDestroy() {
        // Opened with offer_type "push", this screen starts MainActivity as it is destroyed,
        // unless it is only being recreated for a configuration change.
        if (intent.getStringExtra("offer_type") == "push" && !isChangingConfigurations) {
            startActivity(Intent(this, MainActivity::class.java))
        }
        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        if (fragment.isAdded) {
            supportFragmentManager.putFragment(outState, fragment.javaClass.name, fragment)
        }
        super.onSaveInstanceState(outState)
    }
}
