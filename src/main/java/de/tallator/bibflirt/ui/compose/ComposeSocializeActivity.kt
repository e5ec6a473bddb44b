/*
 * Runs the screen for writing a general note to find friends. Callbacks from
 * ComposeSocializeFragment write the message and gender into the inherited note, and getNote turns
 * that note into a ModelPostNote form. onCreate either restores the note and fragment from saved
 * state or creates and adds a new fragment. onSaveInstanceState writes both back under the same
 * keys that onCreate reads. The back button first closes the guidelines web view, then asks for
 * confirmation if text has been entered, and otherwise finishes the task.
 */
package de.tallator.bibflirt.ui.compose

import android.os.Bundle
import androidx.core.view.isVisible
import androidx.fragment.app.commit
import app.dialog.DialogShower
import app.core.IntentExtras
import app.core.finishTask
import de.tallator.bibflirt.R
import de.tallator.bibflirt.models.ModelNotePost
import de.tallator.bibflirt.models.ModelPostNote
import de.tallator.bibflirt.ui.dialogs.GeneralDialogFragment

/**
 * Handles composing a note for finding friends.
 */
class ComposeSocializeActivity : ComposeBaseActivity(),
    ComposeSocializeFragment.UpdateComposeEventListener {

    override fun onMessageSubmitted(msg: String) {
        note.message = msg
    }

    override fun onGenderChanged(gender: String) {
        note.gender = gender
    }

    /**
     * The city fields use safe calls, so with no city chosen the longitude, latitude and
     * locationid are all null. postData.city comes from the profile's residence id rather than
     * from note.city, and it is left unset when there is no residence.
     */
    override fun getNote(): ModelPostNote {
        val postData = ModelPostNote.Form()
        postData.gender = note.gender
        postData.message = note.message

        postData.longitude = note.city?.longitude
        postData.latitude = note.city?.latitude
        postData.locationid = note.city?.locationid

        postData.type = "general"
        //Default to city from profile
        profile.residence?.apply {
            postData.city = id.toString()
        }
        return ModelPostNote(postData)
    }

    override fun onBackPressed() {
        // This assumes onCreate has already set socializeFragment; if it is null, the !! throws.
        val socializeFragment = socializeFragment!!

        // The web view is checked first, so a back press while the guidelines are open only hides
        // them and keeps the draft.
        if (socializeFragment.binding.webView.isVisible) {
            // If the webview is open, hide it
            socializeFragment.hideGuidelines()
        } else if (socializeFragment.hasText) {
            val builder = GeneralDialogFragment.Builder(this).apply {
                textRes = R.string.misc_question_close
                iconRes = R.drawable.ic_warning_32dp
                iconBackgroundRes = R.color.warning_red
                cancelable = true
                onPositiveCallback = {
                    finishTask()
                }
            }

            val dialog = builder.build()
            // The same builder.context supplies both the context and the fragment manager for
            // showing the dialog.
            DialogShower.showUnlessFinishing(builder.context, dialog, builder.context.supportFragmentManager)
        } else {
            finishTask()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)

        binding.toolbar.setNavigationOnClickListener {
            finishTask()
        }

        binding.titleTv.setText(R.string.compose_friends_title)

        savedInstanceState?.let {
            // The key must match the one used in onSaveInstanceState, and the !! throws if the
            // note was not saved.
            note = IntentExtras.getParcelable(it, "ModelNotePost", ModelNotePost::class.java)!!
            // The key is the fragment class name, which matches the f.javaClass.name used when
            // saving. If nothing was stored under it, the result is null and a new fragment is
            // created below.
            socializeFragment = supportFragmentManager.getFragment(
                savedInstanceState,
                ComposeSocializeFragment::class.java.name
            ) as ComposeSocializeFragment?
        }

        // A fragment is added only when none was restored, which keeps a second copy out of
        // fragmentContainer after the activity is recreated.
        if (socializeFragment == null) {
            socializeFragment = ComposeSocializeFragment()

            supportFragmentManager.commit {
                add(R.id.fragmentContainer, socializeFragment!!)
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putParcelable("ModelNotePost", note)

        val fm = supportFragmentManager
        val f = socializeFragment!!
        // putFragment needs a fragment that this manager currently holds, so a fragment that was
        // never added is not saved; on restore it comes back as null and is created again.
        if (f.isAdded) {
            fm.putFragment(outState, f.javaClass.name, f)
        }
        super.onSaveInstanceState(outState)
    }
}
