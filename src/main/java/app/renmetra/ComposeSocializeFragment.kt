/*
 * Lets the user write a flirt message, choose who should see it and send it to the server.
 * onViewCreated wires the buttons and selects "both" by default; the text watcher, attached only
 * between onStart and onStop, activates the send buttons once the text reaches 50 characters. A
 * send click checks the text, tells the host activity through UpdateComposeEventListener and then
 * runs postFlirtMessage. That coroutine checks connectivity, shows a reusable progress dialog,
 * posts the host's note and ends with either the published dialog or a toast.
 */
package app.renmetra

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.widget.addTextChangedListener
import app.dialog.GeneralDialogFragment
import app.subscription.SubscriptionState
import app.toast.toast
import app.ui.DialogManager
import app.util.AppContext
import app.util.ClickThrottle
import app.util.Connectivity
import app.util.GsonProvider
import app.util.MainHandlers
import app.core.dismissSafely
import app.util.errorContent
import app.util.lifecycleOf
import app.core.observeGlobalLayout
import app.util.onClick
import app.util.removeLayoutListener
import com.google.android.material.color.MaterialColors
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import de.tallator.bibflirt.R
import de.tallator.bibflirt.databinding.DialogProgressBinding
import de.tallator.bibflirt.models.ModelConfig
import de.tallator.bibflirt.models.ModelFlirtMessageCreated
import de.tallator.bibflirt.models.ModelPostNote
import de.tallator.bibflirt.network.MyRetrofit
import de.tallator.bibflirt.ui.compose.ComposeSocializeActivity
import de.tallator.bibflirt.ui.places.PlacePickerActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Compose screen for a flirt message: the text, the target gender and sending it to the server.
 */
class ComposeSocializeFragment : NewLocationEvent() {

    // The message needs at least 50 letters before it can be sent
    private val watcher: TextWatcher by lazy(LazyThreadSafetyMode.NONE) { binding.messageEt.addTextChangedListener(
            afterTextChanged = { editable ->
                val activity = activity!! as ComposeSocializeActivity
                setHasText(!editable.isNullOrBlank())
                if (editable != null && editable.length >= 50) {
                    // Length counts every character, spaces included: 49 characters take the else
                    // branch, 50 or more activate both buttons.
                    setLongEnough(true)
                    activity.binding.continueBtn.setTextColor(ContextCompat.getColor(context!!, R.color.white))
                    activity.binding.continueBtn.setActivated(true)
                    binding.sendBtn.setActivated(true)
                } else {
                    setLongEnough(false)
                    activity.binding.continueBtn.setTextColor(ContextCompat.getColor(context!!, R.color.white_50_percent))
                    activity.binding.continueBtn.setActivated(false)
                    binding.sendBtn.setActivated(false)
                }
            }
        ).also { binding.messageEt.removeTextChangedListener(it) } }

    override fun onStart() {
        super.onStart()
        // When the callback reports true the send button is hidden and moved down by its own
        // height; false shows it again at its normal offset.
        binding.root.observeGlobalLayout {
            binding.sendBtn.visibility =  if (it) View.GONE else View.VISIBLE
            binding.sendBtn.animate()
                    .translationY(if (it) binding.sendBtn.height.toFloat() else 0f)
        }
        // Reading watcher the first time runs the lazy block, which attaches it and removes it
        // right away, so this call leaves exactly one attached instance.
        binding.messageEt.addTextChangedListener(watcher)
    }

    override fun onStop() {
        // Undoes both registrations from onStart so the listeners are not left on the views while
        // the fragment is stopped.
        binding.root.removeLayoutListener()
        binding.messageEt.removeTextChangedListener(watcher)
        super.onStop()
    }

    /** Dialog shown after the message has been sent. */
    private fun showPublishedDialog(published: Boolean) {
        val builder = GeneralDialogFragment.Builder(activity!!).apply {
            titleRes = R.string.fragment_compose_good_luck
            // The published flag only picks the text; all other dialog content is the same in both
            // cases.
            textRes = if (published) R.string.fragment_compose_published else R.string.fragment_compose_thankyou
            imageRes = R.drawable.dialog_header_note_created
            iconRes = R.drawable.ic_paperplane_24dp
            // -1 is the fallback value, and getting it back is treated as a missing theme
            // attribute and throws.
            iconBackgroundColor = MaterialColors.getColor(this@ComposeSocializeFragment.context!!,
                    com.yalantis.ucrop.R.attr.colorPrimary, -1)
                    .takeIf { it != -1 } ?: throw IllegalStateException("colorPrimary could not be loaded")
            cancelable = false
            setDismissAction {
                // The runnable is posted 300 ms after the dialog is dismissed, not run at once.
                MainHandlers.syncHandler.postDelayed(DismissRunnable(this@ComposeSocializeFragment, published), 300)
            }
        }
        val dialog = builder.build()
        DialogManager.show(builder.context, dialog, builder.context.supportFragmentManager)
    }

    /**
     * Registered as a field so the launcher exists before the fragment starts; a canceled picker
     * leaves the UI untouched.
     */
    private val placePickerLauncher: ActivityResultLauncher<Intent> =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
                if (it.resultCode == Activity.RESULT_OK) {
                    updateUI()
                }
            }

    /**
     * Must be assigned before onViewCreated, which reads disable_location_picker; otherwise
     * lateinit access throws.
     */
    lateinit var config: ModelConfig

    /**
     * Assigned in onViewCreated by casting the host activity, so it is not usable before then.
     */
    lateinit var callback: UpdateComposeEventListener

    private val sendClickListener: (View) -> Unit = { view ->
        when (view.id) {
            // continueBtn and sendBtn share this listener; other view ids do nothing.
            R.id.continueBtn, R.id.sendBtn -> if (!hasEnoughText()) {
                // not enough text
                AppContext.get().resources.getText(R.string.fragment_compose_not_enough_text)
                        .toast(Toast.LENGTH_SHORT).show()
            } else {
                // The host gets the text before the network call, whatever its outcome.
                callback.onSendMessage(binding.messageEt.text.toString())

                postFlirtMessage()
            }
        }
    }

    private fun postFlirtMessage() = lifecycleOf(this).launch(Dispatchers.Main) {
        val activity = activity as ComposeSocializeActivity

        /* check connectivity */
        if (!Connectivity.isConnected()) {
            AppContext.get().resources.getText(R.string.misc_error_connectivity_none)
                    .toast(Toast.LENGTH_SHORT).show()
            // The dialog may still be null here, so the nullable-safe dismiss is used.
            progressDialog.dismissSafely()
            return@launch
        }
        // Disabled while the request is running and enabled again after the try block, on success
        // and after a caught exception alike.
        activity.binding.continueBtn.isEnabled = false
        val form = callback.note

        // create progress dialog
        if (progressDialog == null) {
            val resources = context!!.resources
            val text = resources.getString(R.string.activity_direct_msg_dialog_2)
            val layoutInflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val binding = DialogProgressBinding.inflate(layoutInflater, null, false)
            binding.text.visibility = View.VISIBLE
            binding.text.text = text
            progressDialog = MaterialAlertDialogBuilder(activity, R.style.MaterialAlertDialog)
                    .setCancelable(true)
                    .setView(binding.root).create().also { it.setCanceledOnTouchOutside(false) }
        }
        progressDialog?.show()

        // send note to the server
        try {
            val response = MyRetrofit.api().createFlirtMessage(form)
            if (response.isSuccessful) {
                // The host is told about the gender only for an HTTP success, before the body is
                // read.
                activity.onMessageSent(form.form.gender)
            }

            // without a body the result is read from the error response
            val result = response.body() ?: try {
                // A failed response is expected to carry the same JSON model in its error body; a
                // null parse fails checkNotNull and is rethrown with the raw response text.
                checkNotNull(GsonProvider.gson.fromJson(response.errorContent(), ModelFlirtMessageCreated::class.java))
            } catch (e: Throwable) {
                val message = try {
                    response.errorBody()?.let { "$response, ${it.string()}" } ?: response.toString()
                } catch (readError: Throwable) {
                    // If even the error body cannot be read, that failure is reported instead.
                    throw IllegalStateException("couldn't read error from response:$response", readError)
                }
                throw IllegalStateException(message, e)
            }
            // The server's success flag, not the HTTP status, chooses between the dialog and the
            // server's own message.
            if (result.success) {
                published = result.published
                showPublishedDialog(result.published)
            } else {
                result.result.toast(Toast.LENGTH_SHORT).show()
            }
        } catch (ex: Exception) {
            // Every caught Exception, including the wrapped parse errors above, ends in the same
            // generic toast.
            Timber.d(ex)
            AppContext.get().resources.getText(R.string.misc_error_connectivity_misc)
                    .toast(Toast.LENGTH_SHORT).show()
        }
        activity.binding.continueBtn.isEnabled = true
        progressDialog.dismissSafely()
    }

    private var progressDialog: Dialog? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Throws ClassCastException if the host activity does not implement the listener.
        callback = activity as UpdateComposeEventListener
        val activity = activity!! as ComposeSocializeActivity
        // Both send buttons start deactivated until the watcher sees enough text.
        binding.sendBtn.setActivated(false)
        binding.messageEt.setText(activity.post.message)

        // Hiding the view is the only way the config turns off location picking here.
        binding.locationTv.visibility = if (config.disable_location_picker) View.GONE else View.VISIBLE
        binding.locationTv.onClick {
            placePickerLauncher.launch(Intent(this.context, PlacePickerActivity::class.java))
        }

        updateSubscriptionState(SubscriptionState.current())

        arrayListOf(binding.sendBtn).forEach {
            // Clicks closer together than 200 ms are throttled.
            it.setOnClickListener(ClickThrottle(200L, sendClickListener))
        }
        binding.guidelinesBtn.onClick {
            showGuidelines()
        }

        // by default always check `both`
        arrayListOf(binding.men, binding.women, binding.both).forEach {
            it.onClick {
                // Acts like a radio group: all three are cleared, then only the tapped one is
                // activated.
                binding.men.setActivated(false)
                binding.women.setActivated(false)
                binding.both.setActivated(false)
                this.setActivated(true)
                // Any other view id throws, so only the three buttons above may use this handler.
                callback.note.form.gender = when (this.id) {
                    R.id.women -> "female"
                    R.id.men -> "male"
                    R.id.both -> "both"
                    else -> throw RuntimeException()
                }
                // notify activity that we have a new selected gender
                callback.onGenderSelected(callback.note.form.gender)
            }
        }
        // Running the click handler sets the note's gender to "both" and notifies the host, just
        // as a user tap would.
        binding.both.performClick()

        // modify textview for the guidelines
        SpannableString(binding.guidelinesBtn.text).run {
            val string = context!!.resources.getString(R.string.fragment_compose_guidelines_title)
            // Only the first case-insensitive match of the title is underlined; if the title is
            // not in the text, the text is left unchanged.
            this.indexOf(string, ignoreCase = true).takeIf { it != -1 }?.let {
                this.setSpan(UnderlineSpan(), it, it + string.length, 0)
                binding.guidelinesBtn.text = this
            }
        }
        // From here on binding refers to the activity's layout, so continueBtn is the host's
        // button that shares the send listener.
        val binding = activity.binding
        binding.continueBtn.setActivated(false)
        binding.continueBtn.setOnClickListener(ClickThrottle(200L, sendClickListener))
    }

    /**
     * The host owns the note that is posted and receives the message text and each gender choice.
     */
    interface UpdateComposeEventListener {
        val note: ModelPostNote

        fun onSendMessage(message: String)

        fun onGenderSelected(gender: String)
    }

    companion object {
        const val DEFAULT_ZERO = 0
    }
}
