/*
 * Drives the compose screen for a reconnect note inside ComposeReconnectActivity. onViewCreated
 * fills the message from the parent's post and wires one debounced click listener to the send,
 * continue, guidelines and location views. It also preselects a gender from the profile and
 * reports each gender choice to the host through UpdateComposeEventListener. onStart attaches the
 * keyboard observer and the text watcher, and onStop removes them, so they only run while the
 * fragment is started. The companion's showPublishedDialog builds a dialog that can't be
 * cancelled, and dismissing it runs a ComposeReconnectDelayedAction.
 */
package de.tallator.bibflirt.ui.compose

import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import app.dialog.DialogShower
import app.core.showToast
import api.Locations
import app.async.ExceptionHandlers

import com.evernote.android.state.State

import ui.compose.callbacks.ComposeReconnectDelayedAction
import ui.compose.callbacks.ComposeReconnectTextWatcher
import app.core.PriceFormatter
import app.core.DebouncedClickListener2
import core.bibKeyboardListener
import core.observeKeyboard
import app.core.viewLifecycleScope
import de.tallator.bibflirt.R
import de.tallator.bibflirt.models.ModelConfig
import de.tallator.bibflirt.models.ModelPostNote
import de.tallator.bibflirt.ui.dialogs.GeneralDialogFragment
import de.tallator.bibflirt.ui.places.PlacePickerActivity
import kotlinx.coroutines.launch
import theme.resolveThemeColor

class ComposeReconnectFragment : ComposeBaseFragment() {

	/**
	 * Callbacks into the host activity; onViewCreated casts activity to this type, so a host that
	 * doesn't implement it throws ClassCastException there.
	 */
	interface UpdateComposeEventListener {
		fun onDraftSaved(data: String)
		fun onNoteSent(text: String)
		fun getPostNote(): ModelPostNote
	}

	/* Instance State */
	@State var isDataValid: Boolean = false

	/* Local Data */
	val config: ModelConfig get() = (requireActivity() as app.base.BaseActivity).config

	/**
	 * Assigned in onViewCreated, so any click or callback before then throws
	 * UninitializedPropertyAccessException.
	 */
	lateinit var callback: UpdateComposeEventListener

	companion object {
		/**
		 * Needs an attached fragment, because activity!! and context!! throw otherwise; both
		 * branches use the same title and only the text depends on dataValid.
		 */
		fun showPublishedDialog(fragment: ComposeReconnectFragment, dataValid: Boolean) {
			// Host activity
			val app = fragment.activity!!

			// Build dialog
			var builder = GeneralDialogFragment.Builder(app)
			if (dataValid == true) {
				builder.titleRes = R.string.fragment_compose_good_luck
				builder.textRes = R.string.fragment_compose_published
			} else {
				builder.titleRes = R.string.fragment_compose_good_luck
				builder.textRes = R.string.fragment_compose_thankyou
			}
			builder.imageRes = R.drawable.dialog_header_note_created
			builder.iconRes = R.drawable.ic_paperplane_24dp

			// Dialog icon background
			val iconBackgroundColor = resolveThemeColor(fragment.context!!, R.attr.colorPrimary, -1)
			// -1 is the fallback given to resolveThemeColor, so getting it back is treated as a
			// failed lookup, and the dialog is never built.
			if (iconBackgroundColor == -1) {
				throw IllegalStateException("colorPrimary could not be loaded")
			}
			builder.iconBackgroundColor = iconBackgroundColor

			// Cancel behavior
			builder.cancelable = false

			// Action
			builder.onDismissCallback = ComposeReconnectDelayedAction(fragment, dataValid)

			// Create and show the dialog
			val dialog = builder.build()
			val supportFragmentManager = builder.context.supportFragmentManager
			DialogShower.showUnlessFinishing(builder.context, dialog, supportFragmentManager)
		}
	}

	/* Views */
	// Created the first time it is used; onStart and onStop attach and detach it
	private val messageWatcher by lazy {
		// A single watcher instance is kept, so removeTextChangedListener in onStop removes
		// exactly the one onStart added.
		binding.messageEt.let {
			val messageTextWatcher = ComposeReconnectTextWatcher(this)
			messageTextWatcher
		}
	}
	/**
	 * Registered as a property initializer because the Activity Result API requires registration
	 * before the fragment is started; the result is passed to onPlacePicked.
	 */
	private val placePickerLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { onPlacePicked(it) }
	/**
	 * Dispatches by view id, so continueBtn and sendBtn share one path; ids not listed fall
	 * through and do nothing.
	 */
	private val clickListener: (View) -> Unit = { view ->
		when (view.id) {
			R.id.continueBtn,
			R.id.sendBtn -> {
				// Validation
				if (!hasEnoughText()) {
					showToast(R.string.fragment_compose_not_enough_text)
				}
				// Network availability
				else if (PriceFormatter.instance.isNetworkConnected()) {
					// The host is told the text before the post coroutine starts, and any
					// exception from postFlirtMessage goes to the ignoring handler rather than
					// crashing.
					callback.onNoteSent(binding.messageEt.text.toString())

					// Send the data
					viewLifecycleScope.launch(ExceptionHandlers.ignoringHandler) { postFlirtMessage() }
				} else {
					showToast(R.string.misc_error_connectivity_none)
				}
			}
			R.id.guidelinesBtn -> showGuidelines()
			R.id.locationTv -> {
				val i = Intent(view.context, PlacePickerActivity::class.java)
				placePickerLauncher.launch(i)
			}
		}
	}

	override fun onStart() {
		super.onStart()

		// Hide the send button while the keyboard is showing
		binding.root.observeKeyboard { isKeyboardShowing ->
			binding.sendBtn.let {
				it.visibility = if (isKeyboardShowing) View.GONE else View.VISIBLE
				// Slides the button down by its own height while the keyboard is up and back to 0
				// when the keyboard is hidden.
				it.animate().translationY(
					when (isKeyboardShowing) {
						true -> it.height.toFloat()
						else -> 0f
					}
				)
			}
		}

		// Text listener
		binding.messageEt.addTextChangedListener(messageWatcher)
	}

	override fun onStop() {
		// Keyboard event handling
		try {
			// Any exception while removing the keyboard listener is swallowed, so the text watcher
			// is still removed and super.onStop still runs.
			view?.viewTreeObserver?.removeOnGlobalLayoutListener(bibKeyboardListener)
		}
		catch (e: Exception) {
			// do nothing
		}

		// Text listener
		binding.messageEt.removeTextChangedListener(messageWatcher)

		super.onStop()
	}

	/**
	 * EVENTS
	 */
	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		callback = activity as UpdateComposeEventListener

		// Set data
		val parent = activity!! as ComposeReconnectActivity
		// The host must also be a ComposeReconnectActivity, and the cast throws otherwise.
		binding.sendBtn.isActivated = false
		binding.hiddenView.visibility = View.GONE
		binding.messageEt.setText(parent.post.message)

		// Location view
		binding.locationTv.let {
			// Hidden when config.disable_location_picker is set, but the view still gets the click
			// listener.
			it.visibility = if (!config.disable_location_picker) View.VISIBLE else View.GONE
			it.setOnClickListener(DebouncedClickListener2(clickListener))
		}
		updateLocation(Locations.lastLocation)

		// SEND event
		binding.sendBtn.setOnClickListener(DebouncedClickListener2(clickListener))

		// GUIDELINES event
		binding.guidelinesBtn.setOnClickListener(DebouncedClickListener2(clickListener))

		// GENDER buttons
		listOf(binding.maleBtn, binding.femaleBtn).forEach {
			// Works like a radio group: both buttons are deactivated, the tapped one is activated,
			// and onDraftSaved gets "male" or "female" depending on whether the id equals
			// R.id.men.
			it.setOnClickListener(DebouncedClickListener2 { view ->
				binding.maleBtn.isActivated = false
				binding.femaleBtn.isActivated = false
				view.isActivated = true
				callback.onDraftSaved(if (view.id == R.id.men) "male" else "female")
			})
		}


		// Preselect the gender the profile is interested in
		when (profile.interestedin) {
			"male" -> {
				// performClick goes through the same gender listener, so preselecting also calls
				// onDraftSaved; any other interestedin value leaves both buttons unselected.
				binding.maleBtn.performClick()
			}
			"female" -> {
				binding.femaleBtn.performClick()
			}
		}

		// Underline the guidelines title
		val spannable = SpannableString(binding.guidelinesBtn.text)
		val middle = context!!.resources.getString(R.string.fragment_compose_guidelines_title)
		// Case-insensitive search; e.g. the text "Read our Guidelines" with the title "guidelines"
		// gives index 9 and an underline from 9 to 19, and if the title is not found the text
		// stays unchanged.
		val underlineMiddleIndex = spannable.indexOf(middle, ignoreCase = true)
		if (underlineMiddleIndex != -1) {
			spannable.setSpan(UnderlineSpan(), underlineMiddleIndex, middle.length + underlineMiddleIndex, 0)
			binding.guidelinesBtn.text = spannable
		}

		// CONTINUE event
		parent.binding.continueBtn.isActivated = false
		// The continue button belongs to the parent's binding but is routed into this fragment's
		// listener, which treats it like sendBtn.
		parent.binding.continueBtn.setOnClickListener(DebouncedClickListener2(clickListener))
	}

}
