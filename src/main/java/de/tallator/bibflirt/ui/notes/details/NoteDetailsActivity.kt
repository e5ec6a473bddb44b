/*
 * Hosts a NoteDetailsFragment for one note, whose public id comes from a VIEW intent's URI or a
 * "public_id" extra. On a fresh start it resets the saved fields, then creates the fragment with
 * the id as an argument and adds it. On recreation it takes the fragment back from the bundle that
 * onSaveInstanceState filled. The fab opens the compose tutorial on its first press and the
 * compose selection screen afterwards. A later VIEW intent reparses the id and tells the existing
 * fragment to load it.
 */
package de.tallator.bibflirt.ui.notes.details

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentManager
import app.base.BaseActivity
import com.evernote.android.state.State
import app.binding.MyFlirtsBinding
import de.tallator.bibflirt.R
import de.tallator.bibflirt.ui.compose.ComposeSelectionActivity
import de.tallator.bibflirt.ui.compose.ComposeTutorialActivity
import logging.AppLog
import app.core.DebouncedClickListener2

class NoteDetailsActivity : BaseActivity() {

    @State
    var matchDetailsViewed = 0

    @State
    var mapsViewed = 0

    @State
    lateinit var spamReports: String

    @State
    var zenreNixType: String? = null

    @State
    var publicId: Long = 0

    @State
    lateinit var sharedClicks: String

    @State
    lateinit var downVoted: String

    @State
    lateinit var upVoted: String

    /**
     * Reference to the rendered fragment
     */
    private lateinit var fragment: NoteDetailsFragment

    /**
     * The view binding, inflated on first use
     */
    private val binding by lazy { MyFlirtsBinding.inflate(layoutInflater) }

    /**
     * Function to create the activity, optionally accepting an instance data bundle
     */
    public override fun onCreate(instanceData: Bundle?) {
        super.onCreate(instanceData)

        setContentView(binding.root)
        window.setBackgroundDrawable(null)
        // These are reset only on a fresh start; on recreation they come back from instanceData.
        // The lateinit strings must be assigned before anything reads them.
        if (instanceData == null) {
            matchDetailsViewed = 0
            mapsViewed = 0
            spamReports = "no"
            sharedClicks = "no"
            downVoted = "no"
            upVoted = "no"
        }
        setupTitleBar()
        binding.fab.setOnClickListener(DebouncedClickListener2 {
            val activity = this@NoteDetailsActivity
            // the tutorial is shown only on the first launch of the composer
            val prefs = activity.getSharedPreferences("compose_tutorial", 0)
            val launchedCompose = prefs.getInt("launched_compose", 0)
            val editor = prefs.edit()
            editor.putInt("launched_compose", launchedCompose + 1)
            editor.apply()
            // The count is read before it is incremented, so the very first press sees 0 and every
            // later press sees 1 or more.
            if (launchedCompose == 0) {
                ComposeTutorialActivity.Launcher.launch(
                    activity,
                    binding.fab,
                    spaceForBottomBar = false,
                    spaceForSnackbar = false
                )
            } else {
                val composeIntent = Intent(activity, ComposeSelectionActivity::class.java)
                composeIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                activity.startActivity(composeIntent)
            }
        })
        setupIntent(instanceData)

    }

    private fun setupIntent(instanceData: Bundle?) {
        val receivedIntent = intent
        val receivedAction = receivedIntent.action
        val uri = receivedIntent.dataString
        if (Intent.ACTION_VIEW == receivedAction && uri != null) {
            val idPart = uri.substring(uri.indexOf("/", 6) + 1)
            val idStr = idPart.takeWhile { it.isDigit() }
            // An empty digit run makes toLong throw. The error is logged and publicId becomes 0,
            // so no id is put into the fragment arguments.
            publicId = try {
                idStr.toLong()
            } catch (e: Exception) {
                AppLog.logger.logError(uri, e)
                0L
            }
        } else if (receivedIntent.getLongExtra("public_id", 0) != 0L) {
            publicId = try {
                receivedIntent.getLongExtra("public_id", 0)
            } catch (e: Exception) {
                AppLog.logger.logError(null, e)
                0L
            }
        }

        if (instanceData == null) {
            // instantiate the details fragment
            val fragment = NoteDetailsFragment()
            this.fragment = fragment
            // assemble an argument bundle
            val args = Bundle()
            if (publicId != 0L) args.putLong("public_id", publicId)
            // send the bundle to the fragment
            fragment.arguments = args
            // add the fragment to the view as a transaction
            supportFragmentManager.beginTransaction().add(R.id.fragmentContainer, fragment).commit()
        } else {
            // retrieve the fragment if necessary
            fragment = (supportFragmentManager.getFragment(
                instanceData,
                NoteDetailsFragment::class.java.name
            ) as NoteDetailsFragment?)!!
        }
    }

    private fun setupTitleBar() {
        // configuring the title and back stuff
        binding.title.setText(R.string.detailflirt_actionbar_title)
        binding.toolbar.setNavigationOnClickListener { app.core.finishTask(this) }
    }


    companion object {
        const val defaultFlags = 0
    }


    /**
     * Back is routed to navigateHome instead of the default handling.
     */
    override fun onBackPressed() {
        navigateHome()
    }


    override fun onSaveInstanceState(outState: Bundle) {
        val supportFragmentManager: FragmentManager = getSupportFragmentManager()
        // putFragment needs a fragment that is attached to this manager, so a fragment that is not
        // added is not stored.
        if (fragment.isAdded) {
            supportFragmentManager.putFragment(outState, fragment::class.java.name, fragment)
        }
        super.onSaveInstanceState(outState)
    }


    /**
     * Only VIEW intents are handled here, and extras are ignored. If parsing fails, publicId keeps
     * its old value. loadFlirt is skipped if the fragment has not been assigned yet.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        val receivedAction = intent.action
        val uri = intent.dataString
        if (Intent.ACTION_VIEW == receivedAction && uri != null) {
            val idPart = uri.substring(uri.indexOf("/", 6) + 1)
            val idStr = idPart.takeWhile { it.isDigit() }
            try {
                publicId = idStr.toLong()
                if (this::fragment.isInitialized) {
                    fragment.loadFlirt(publicId)
                }
            } catch (e: Exception) {
                AppLog.logger.logError(null, e)
            }
        }
    }
}
