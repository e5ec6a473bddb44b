/*
 * Hosts MyNotesFragment under a toolbar whose navigation button finishes the activity. The
 * floating button counts its taps in private shared preferences: the first tap opens the compose
 * tutorial, and later taps open the compose selection screen without a transition animation. On a
 * fresh start the fragment is created with the intent extras as its arguments. After recreation it
 * is fetched back from the saved bundle, under the same class-name key that onSaveInstanceState
 * writes. A new intent reloads the list through MyFlirtsLoader, but only when the fragment is set
 * and active.
 */
package de.tallator.bibflirt.ui.notes.my

import android.content.Intent
import android.os.Bundle
import androidx.core.content.edit
import androidx.fragment.app.commit
import app.base.BaseActivity
import app.async.ExceptionHandlers.reportingHandler as DefaultExceptionHandler
import de.tallator.bibflirt.R
import app.binding.MyFlirtsBinding
import de.tallator.bibflirt.ui.compose.ComposeSelectionActivity
import de.tallator.bibflirt.ui.compose.ComposeTutorialActivity
import app.core.DebouncedClickListener2 as ViewClickListener
import app.core.getViewLifecycleScope
import app.core.isActiveFragment
import kotlinx.coroutines.launch
import app.notes.MyFlirtsLoader

class MyNotesActivity : BaseActivity() {

    lateinit var fragment: MyNotesFragment
    /**
     * Inflated on first use, with no locking, which happens in onCreate's setContentView.
     */
    private val binding: MyFlirtsBinding by lazy(LazyThreadSafetyMode.NONE) { MyFlirtsBinding.inflate(layoutInflater) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)

        window.setBackgroundDrawable(null)

        binding.title.setText(R.string.fragment_myflirts)
        binding.toolbar.setNavigationOnClickListener { finish() }
        binding.fab.setOnClickListener(ViewClickListener {
            // The tutorial is shown only on the first compose launch
            val sharedPreferences = this@MyNotesActivity.getSharedPreferences("compose_tutorial", MODE_PRIVATE)
            val launchCount = sharedPreferences.getInt("launched_compose", 0)
            sharedPreferences.edit {
                putInt("launched_compose", launchCount + 1)
            }
            // The stored count is read before it is incremented, so the test uses the old value:
            // the first tap reads 0, stores 1 and shows the tutorial, while the second tap reads
            // 1, stores 2 and opens the selection screen.
            if (launchCount == 0) {
                ComposeTutorialActivity.Launcher.launch(this@MyNotesActivity, binding.fab, false, false)
            } else {
                val intent = Intent(this@MyNotesActivity, ComposeSelectionActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                this@MyNotesActivity.startActivity(intent)
            }
        })

        // When the state is restored, the fragment manager has already re-added the fragment, so
        // adding it again here would create a second copy.
        if (savedInstanceState == null) {
            fragment = MyNotesFragment()
            fragment.arguments = intent.extras
            supportFragmentManager.commit {
                add(R.id.fragmentContainer, fragment)
            }
        } else {
            // The key must match the one in onSaveInstanceState; if nothing was stored under it,
            // the !! throws NullPointerException.
            fragment = (supportFragmentManager.getFragment(savedInstanceState, MyNotesFragment::class.java.name) as MyNotesFragment?)!!
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        // The isInitialized check guards the lateinit field, and setMyFlirtsState(true) is applied
        // before the reload starts.
        if (this::fragment.isInitialized && isActiveFragment(fragment)) {
            val fragment = fragment
            fragment.binding.recyclerView.setMyFlirtsState(true)

            // Any failure in the loader is passed to DefaultExceptionHandler.
            getViewLifecycleScope(fragment).launch(DefaultExceptionHandler) {
                MyFlirtsLoader(fragment).run()
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        fragment.let {
            // putFragment throws IllegalStateException for a fragment that is not currently in the
            // manager, so a detached fragment is skipped and is not restored.
            if (it.isAdded) {
                supportFragmentManager.putFragment(outState, it::class.java.name, it)
            }
        }
        super.onSaveInstanceState(outState)
    }

    companion object {

        const val tutorialRequestCode = 0

    }
}
