/*
 * Hosts the compose screen where a user writes a message, picks a target gender and location, and
 * sends it. onViewCreated wires the activity's continue button and the fragment's send button to
 * one handler. That handler checks the text length, hands the message to the activity through
 * UpdateComposeEventListener and launches postFlirtMessage. onStart attaches the text watcher and
 * onStop removes it, so it stays registered only while the fragment is started. showSuccessDialog
 * builds a non-cancelable dialog whose dismissal runs ComposeSocializeDelayedAction with the
 * published flag.
 */
package de.tallator.bibflirt.ui.compose

import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import app.dialog.DialogShower
import app.core.showToast
import api.Locations
import app.async.ExceptionHandlers

import ui.compose.callbacks.ComposeSocializeDelayedAction
import ui.compose.callbacks.ComposeSocializeNextClick
import ui.compose.callbacks.ComposeSocializePlacePickerClick
import ui.compose.callbacks.ComposeSocializeTextWatcher
import app.core.DebouncedClickListener
import app.core.getViewLifecycleScope
import core.globalLayoutListener
import core.observeKeyboard
import de.tallator.bibflirt.R
import de.tallator.bibflirt.models.ModelConfig
import de.tallator.bibflirt.models.ModelPostNote
import de.tallator.bibflirt.ui.dialogs.GeneralDialogFragment
import kotlinx.coroutines.launch
import shared.resolveColorAttr

class ComposeSocializeFragment : ComposeBaseFragment() {

    companion object {

        @JvmStatic
        fun showSuccessDialog(fragment: ComposeSocializeFragment, published: Boolean) {
            // Both activity and context are force-unwrapped, so calling this once the fragment is
            // detached throws.
            val context = fragment.activity!!

            val builder = GeneralDialogFragment.Builder(context).apply {
                titleRes  = R.string.fragment_compose_good_luck
                // Published and unpublished outcomes get different texts, and the same flag is
                // passed to the dismiss action below.
                textRes   = if (published) R.string.fragment_compose_published else R.string.fragment_compose_thankyou
                imageRes  = R.drawable.dialog_header_note_created
                iconRes   = R.drawable.ic_paperplane_24dp
                val fragmentContext = fragment.context!!
                // -1 is the not-found default: if the theme lacks colorPrimary, no dialog is shown
                // and an IllegalStateException is thrown instead.
                val primary =  fragmentContext.resolveColorAttr(R.attr.colorPrimary, -1)
                if (primary != -1) {
                    iconBackgroundColor = primary
                } else {
                    throw IllegalStateException("colorPrimary could not be loaded")
                }
                // Not cancelable, so the dialog only goes away through dismissal, which is where
                // onDismissCallback runs.
                cancelable = false
                onDismissCallback = ComposeSocializeDelayedAction(fragment, published)
            }
            val dialog = builder.build()
            val supportFragmentManager = builder.context.supportFragmentManager
            DialogShower.showUnlessFinishing(builder.context, dialog, supportFragmentManager)
        }
    }

    /**
     * Lazy: the first access builds the watcher and, through also, attaches it to messageEt, so
     * the first read has a side effect.
     */
    val messageWatcher by lazy {
        ComposeSocializeTextWatcher(this)
            .also(binding.messageEt::addTextChangedListener) }

    /**
     * Registered in a property initializer, during construction, which satisfies the rule that
     * result launchers be registered before the fragment is started; results go to onPlacePicked.
     */
    val activityLauncher : ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            onPlacePicked(it)
        }

    /**
     * Read again from the host activity on each access, and throws if the activity is detached or
     * is not a BaseActivity.
     */
    val config: ModelConfig get() = (requireActivity() as app.base.BaseActivity).config
    lateinit var callback : UpdateComposeEventListener

    /**
     * Shared by sendBtn and the activity's continueBtn; clicks from any other view id do nothing.
     */
    private val sendClickHandler: (View) -> Unit = { view : View ->
        when (view.id) {
            R.id.continueBtn, R.id.sendBtn -> {
                if (!hasEnoughText()) {
                    showToast(R.string.fragment_compose_not_enough_text)
                } else {
                    // The activity is notified before the request is launched, not after it
                    // succeeds.
                    callback.onMessageSubmitted(binding.messageEt.text.toString())

                    getViewLifecycleScope()
                        .launch(context = ExceptionHandlers.ignoringHandler) {
                            postFlirtMessage()
                        }
                }
            }
            else ->
                { }
        }
    }

    override fun onStart() {
        super.onStart()

        // While the keyboard is shown (it is true), the send button is hidden and slid down by its
        // own height; otherwise it shows again at offset 0.
        binding.root.observeKeyboard {

            with (binding.sendBtn) {
                visibility = if (it) { View.GONE } else { View.VISIBLE }
                animate().translationY(if (it) height.toFloat() else 0f)
            }
        }

        with (binding.messageEt) {
            // Removing first keeps a single registration. On the very first start, reading
            // messageWatcher here attaches it through the lazy initializer, the remove detaches
            // it, and the add attaches it once again.
            removeTextChangedListener(messageWatcher)
            addTextChangedListener(messageWatcher)
        }
    }

    override fun onStop() {
        val root: View? = binding.root
        if (root != null) {
            try {
                // Failures while detaching the layout listener are swallowed, so onStop still goes
                // on to remove the watcher.
                root.viewTreeObserver?.removeOnGlobalLayoutListener(globalLayoutListener)
            } catch (e: Exception) {
                // ignored
            }
        }

        binding.messageEt.removeTextChangedListener(messageWatcher)

        super.onStop()
    }

    /**
     * Implemented by the host activity, which onViewCreated casts to this type.
     */
    interface UpdateComposeEventListener {
        fun getNote() : ModelPostNote

        fun onGenderChanged(gender:String)
        fun onMessageSubmitted(message:String)
    }

    @Suppress("MagicNumber")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Both casts throw ClassCastException if the host activity is of another type.
        callback             = activity as UpdateComposeEventListener
        val activity = activity!! as ComposeSocializeActivity

        binding.sendBtn.isActivated = false
        binding.messageEt.setText(activity.note.message)

        with(binding.locationTv) {
            visibility = if (config.disable_location_picker) { View.GONE } else { View.VISIBLE }
            setOnClickListener(DebouncedClickListener(ComposeSocializePlacePickerClick(this@ComposeSocializeFragment)))
        }

        // The location label starts from the last known location.
        updateLocation(Locations.getLastLocation())

        binding.sendBtn.setOnClickListener(DebouncedClickListener(sendClickHandler))

        binding.guidelinesBtn.setOnClickListener(DebouncedClickListener(ComposeSocializeNextClick(this)))

        listOf(binding.menBtn, binding.womenBtn, binding.bothBtn).forEach {
            it.setOnClickListener(DebouncedClickListener(GenderClickListener(this)))
        }
        // Selects the both button through its click listener, which sets the initial gender.
        binding.bothBtn.performClick()

        with (SpannableString(binding.guidelinesBtn.text)) {
            val guidelines = context!!.resources.getString(R.string.fragment_compose_guidelines_title)
            // Case-insensitive search for the title inside the button text; if it is not found,
            // the text stays without an underline.
            val    position = indexOf(guidelines, ignoreCase = true)
            if (position != -1) {
                setSpan(
                    /* what  = */ UnderlineSpan(),
                    /* start = */ position,
                    /* end   = */ position + guidelines.length,
                    /* flags = */ 0
                )
                binding.guidelinesBtn.text = this
            }
        }

        // The activity's continue button shares the send handler and starts inactive, like
        // sendBtn.
        activity.binding.continueBtn.isActivated = false
        activity.binding.continueBtn.setOnClickListener(DebouncedClickListener(sendClickHandler))
    }
}
