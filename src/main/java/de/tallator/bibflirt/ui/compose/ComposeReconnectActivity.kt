/*
 * Hosts the reconnect compose screen: it adds a single ComposeReconnectFragment, collects the
 * message and gender that the fragment reports into post, and turns post and the profile's
 * residence into a ModelPostNote of type personal. When the activity is recreated, post and the
 * fragment instance are saved to the bundle and restored in onCreate before a new fragment would
 * be added, so the fragment is never added twice. Back handling looks at the fragment's guidelines
 * panel and typed text.
 */
package de.tallator.bibflirt.ui.compose

import android.os.Bundle
import android.view.View
import androidx.fragment.app.commit
import app.core.finishTask
import app.core.IntentExtras
import de.tallator.bibflirt.R
import de.tallator.bibflirt.models.ModelNotePost
import de.tallator.bibflirt.models.ModelPostNote
import de.tallator.bibflirt.ui.dialogs.GeneralDialogFragment
import timber.log.Timber

class ComposeReconnectActivity : ComposeBaseActivity(),
    ComposeReconnectFragment.UpdateComposeEventListener {

    /**
     * The fragment's callbacks only store values in post; nothing is built until getPostNote reads
     * them.
     */
    override fun onNoteSent(msg: String) {
        post.message = msg
    }

    override fun onDraftSaved(gender: String) {
        post.gender = gender
    }

    /**
     * Coordinates and location id come from the chosen city and stay null without one; city holds
     * the residence id as text and stays unset when the profile has no residence.
     */
    override fun getPostNote(): ModelPostNote {
        val form = ModelPostNote.Form()
        form.gender = post.gender
        form.message = post.message
        form.longitude = post.city?.longitude
        form.latitude = post.city?.latitude
        form.locationid = post.city?.locationid
        form.type = "personal"

        profile.residence?.id?.let {
            form.city = it.toString()
        }

        return ModelPostNote(form)
    }

    /**
     * Closes the guidelines if they are shown, otherwise asks before discarding typed text.
     */
    override fun onBackPressed() {
        Timber.d("onBackPressed")
        // onCreate always leaves this set, so the !! holds once the activity exists.
        with(fragmentComposeReconnect!!) {
            when {
                binding.webView.visibility == View.VISIBLE -> hideGuidelines()

                hasText -> {
                    val builder = GeneralDialogFragment.Builder(this@ComposeReconnectActivity)
                    builder.textRes = R.string.misc_question_close
                    builder.iconRes = R.drawable.ic_warning_32dp
                    builder.iconBackgroundRes = R.color.warning_red
                    builder.cancelable = true
                    builder.onPositiveCallback = {
                        finishTask(this@ComposeReconnectActivity)
                    }
                    val dialog = builder.build()
                    val supportFragmentManager = builder.context.supportFragmentManager
                    dialog.show(supportFragmentManager, builder.context.javaClass.simpleName)
                }

                else -> {
                    finishTask(this@ComposeReconnectActivity)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)

        binding.toolbar.setNavigationOnClickListener(app.renmetra.ReconnectBackClickListener(this))

        with(binding) {
            toolbarTitle.setText(R.string.compose_flirt_title)
            if (savedInstanceState != null) {
                // onSaveInstanceState always writes this key, so a restored bundle is expected to
                // carry the post.
                post = IntentExtras.getParcelable(savedInstanceState, "ModelNotePost", ModelNotePost::class.java)!!

                fragmentComposeReconnect = supportFragmentManager.getFragment(
                    savedInstanceState, ComposeReconnectFragment::class.java.name
                ) as ComposeReconnectFragment?
            }
            // Only a fresh start, or a restore where no fragment was saved, adds a new fragment.
            if (fragmentComposeReconnect == null) {
                fragmentComposeReconnect = ComposeReconnectFragment()

                supportFragmentManager.commit {
                    add(R.id.fragmentContainer, fragmentComposeReconnect!!)
                }
            }
        }
    }

    override fun onSaveInstanceState(bundle: Bundle) {
        bundle.putParcelable("ModelNotePost", post)
        // putFragment needs a fragment that is added to the manager, hence the check; the key is
        // the class name that onCreate reads back.
        if (fragmentComposeReconnect!!.isAdded) {
            supportFragmentManager.putFragment(
                bundle, fragmentComposeReconnect!!::class.java.name, fragmentComposeReconnect!!
            )
        }
        super.onSaveInstanceState(bundle)
    }
}
