/*
 * Hosts ProfileFragment under a toolbar and answers its edit requests with dialogs. Hair and eye
 * clicks open a MiscPickerDialog built from a translation map, and height changes open a
 * HeightSeekerDialogFragment. The picked values come back through onValuePicked and
 * onHeightSelected, which hand them to the fragment. The fragment field is created on first launch
 * or restored from saved state in onCreate, so it must be set before any callback runs. A
 * preferences editor is opened in onStart and applied in onStop, so gender picks are written only
 * while the activity is started.
 */
package de.tallator.bibflirt.ui.profile.my

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.commit
import app.dialog.DialogShower
import androidx.viewbinding.ViewBindings
import com.google.android.material.appbar.MaterialToolbar
import de.tallator.bibflirt.R
import de.tallator.bibflirt.models.Translations
import de.tallator.bibflirt.ui.dialogs.GeneralDialogFragment
import de.tallator.bibflirt.work.DownloadProfileWorker
import api.Subscription
import app.base.BaseActivity
import app.binding.ToolbarLayoutBinding
import app.core.PriceFormatter
import app.core.AppUtils
import app.dialogs.HeightSeekerDialogFragment
import app.dialogs.MiscPickerDialog
import app.event.FinishLoginEvent
import timber.log.Timber

/**
 * A container activity for the content of [ProfileFragment].
 */
class ProfileActivity : app.base.BaseActivity(),
        ProfileFragment.FragmentProfileEventListener,
        HeightSeekerDialogFragment.HeightSeekerListener,
        MiscPickerDialog.MiscPickerListener {

    companion object{
        const val initialValue = 0
        fun createIntent(context: Context) = IntentBuilder.createIntent(context)
    }
     lateinit var fragment: ProfileFragment
     lateinit var prefsEditor: SharedPreferences.Editor
    val options: androidx.collection.ArrayMap<String, String> by lazy { androidx.collection.ArrayMap<String, String>() }
    /**
     * Inflates activity_white by hand and checks for fragmentContainer, then toolbar. missingId
     * ends as the first view not found, so the exception names that view. For example, if
     * fragmentContainer exists but toolbar does not, the message names toolbar.
     */
    private val binding: ToolbarLayoutBinding by lazy {
        val view = layoutInflater.inflate(R.layout.activity_white, null, false)
        var missingId = R.id.fragmentContainer
        if (ViewBindings.findChildViewById<FrameLayout>(view, R.id.fragmentContainer) != null) {
            missingId = R.id.toolbar
            val toolbar = ViewBindings.findChildViewById<MaterialToolbar>(view, R.id.toolbar)
            if (toolbar != null) {
                return@lazy ToolbarLayoutBinding(view as ConstraintLayout, toolbar)
            }
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    /**
     * Keys and values come from the same map in its iteration order, so index i of "keys" pairs
     * with index i of "values". The key string tells onValuePicked which field the result belongs
     * to.
     */
    private fun showOptionsDialog(title: String, key: String, options: androidx.collection.ArrayMap<String, String>) {
        // Skipped while finishing, so no dialog is added to an activity that is closing.
        if (isFinishing) return
        val args = Bundle().apply {
            putString("title", title)
            putStringArray("keys", options.keys.toTypedArray())
            putStringArray("values", options.values.toTypedArray())
            putString("key", key)
        }
        val dialog = MiscPickerDialog()
        dialog.arguments = args
        dialog.show(supportFragmentManager, MiscPickerDialog::class.java.name)
    }

    override fun onHairClicked() {
        val title = resources.getString(R.string.dialog_yourhaircolor_title)
        showOptionsDialog(title, "haircolors", Translations.hair)
    }

    override fun onHeightSelected(height: Int) {
        // Reached from the dialog opened in onHeightChanged; the height is passed to the fragment
        // unchanged.
        fragment.setSizeInCm(height)
    }

    override fun onEyesClicked() {
        val title = resources.getString(R.string.dialog_youreyecolor_title)
        showOptionsDialog(title, "eyecolors", Translations.eyes)
    }

    override fun onBackPressed() {
        // Back only asks the fragment to save, and only while it is resumed.
        if (fragment.isResumed) {
            fragment.saveProfile()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        setContentView(binding.root)
        binding.toolbar.navigationIcon = null
        binding.toolbar.setTitle(R.string.title_activity_profile)
        // On a fresh start the fragment gets the launching intent's extras as its arguments. After
        // recreation it is read back from the bundle written in onSaveInstanceState under the
        // class name, and the !! throws if it was not saved there.
        if (savedInstanceState == null) {
            fragment = ProfileFragment()
            fragment.arguments = intent.extras
            supportFragmentManager.commit { add(R.id.fragmentContainer, fragment) }
        } else {
            fragment = (supportFragmentManager.getFragment(savedInstanceState, ProfileFragment::class.java.name) as ProfileFragment?)!!
        }

        org.greenrobot.eventbus.EventBus.getDefault().post(FinishLoginEvent())

        val helper = PriceFormatter.instance
        if (!helper.hasLocationPermissions()) {
            AppUtils.requestLocationPermissions2(this, false)
        }

        // Runs on every onCreate, including after recreation, so each one enqueues another
        // download.
        DownloadProfileWorker.DownloadProfileScheduler.enqueueDownload()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        val fm = supportFragmentManager
        // Only an added fragment can be put into the bundle. Its key is the same class name that
        // onCreate reads back.
        if (fragment.isAdded)
            fm.putFragment(outState, fragment.javaClass.name, fragment)
        super.onSaveInstanceState(outState)
    }

    @SuppressLint("CommitPrefEdits")
    override fun onStart() {
        super.onStart()
        // Each start gets a new editor. Edits made through it are stored only when onStop calls
        // apply.
        val editor = Subscription.getUserPrefs().edit()
        prefsEditor = editor
    }

    override fun onStop() {
        super.onStop()
        prefsEditor.apply()
    }

    override fun onHeightChanged(height: Int) {
        if (isFinishing) return
        // The reset option stays hidden. The dialog starts at the height passed in as
        // start_height.
        val showReset = false
        val dialog = HeightSeekerDialogFragment()
        dialog.showReset = showReset
        val args = Bundle().apply {
            putInt("start_height", height)
        }
        dialog.arguments = args
        dialog.show(supportFragmentManager, HeightSeekerDialogFragment::class.java.name)
    }

    /**
     * Shows a connectivity error dialog that cannot be cancelled. Its positive button finishes the
     * activity, so the user cannot go on editing after it.
     */
    override fun onProfileUpdated() {
        if (isFinishing) return
        val builder = GeneralDialogFragment.Builder(this)
        builder.titleRes = R.string.misc_error
        builder.textRes = R.string.misc_error_connectivity_misc
        builder.iconRes = R.drawable.ic_warning_32dp
        builder.iconColorFilterRes = R.color.warning_red
        builder.cancelable = false
        builder.onPositiveCallback = { finish() }
        val dialog = builder.build()
        val fragmentManager = builder.context.supportFragmentManager
        DialogShower.showUnlessFinishing(builder.context, dialog, fragmentManager)
    }

    override fun onValuePicked(selectedItem: String, key: String) {
        Timber.d("$selectedItem,$key")
        // Each key is one passed to showOptionsDialog, or "gender"; any other key is ignored.
        if ("eyecolors" == key) {
            fragment.setEyeColor(selectedItem)
        } else if ("haircolors" == key) {
            fragment.setHairColor(selectedItem)
        } else if ("gender" == key) {
            // The gender is stored as the index of the picked label: 0 male, 1 female.
            val items = arrayOfNulls<String>(2)
            items[0] = resources.getString(R.string.fragment_compose_male)
            items[1] = resources.getString(R.string.fragment_compose_female)
            // Matching is by label text, so a selectedItem equal to neither string stores nothing.
            // For example, picking the female label stores 1 under "gender".
            for (i in items.indices)
                if (selectedItem == items[i]) {
                    prefsEditor.putInt("gender", i)
                    break
                }
        }
    }

    object IntentBuilder {
        @JvmStatic
        fun createIntent(context: Context): Intent {
            return Intent(context, ProfileActivity::class.java)
        }
    }
}
