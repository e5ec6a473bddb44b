/*
 * Popup dialog that offers two actions on a user, block and report. On first use, the lazy binding
 * inflates the layout and checks that its views exist. onViewCreated reads the listener from the
 * arguments and labels the block button with the "user_name" argument. It gives both buttons one
 * click handler. That handler maps the clicked button to a menu item id, notifies the listener and
 * dismisses the popup.
 */
package de.tallator.bibflirt.ui.dialogs

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.util.AndroidRuntimeException
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import base.BaseDialogFragment
import app.core.DebouncedClickListener
import core.getParcelableCompat
import app.binding.ReportBlockBinding
import de.tallator.bibflirt.R
import logging.AppLog
import util.AndroidHelpers

class ReportBlockPopUpMenu : BaseDialogFragment() {

	/**
	 * Built on the first read in onCreateView; NONE mode takes no lock, so use it on one thread
	 * only.
	 */
	val binding: Lazy<ReportBlockBinding> = lazy(LazyThreadSafetyMode.NONE) {
		val view = layoutInflater.inflate(R.layout.dialogfragment_popup_menu, null, false)

		// Fails with the resource name of the first required view that is missing
		fun missingView(id: Int): Nothing =
			throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))

		// Each lookup casts to the expected type; a missing view goes to missingView, which throws
		// with the view's resource name.
		val blockItem = AndroidHelpers.findChildViewById(view, R.id.block_item) as Button? ?: missingView(R.id.block_item)
		// Only checked for presence; not kept in the binding
		AndroidHelpers.findChildViewById(view, R.id.reasons_ll) as LinearLayout? ?: missingView(R.id.reasons_ll)
		val reportItem = AndroidHelpers.findChildViewById(view, R.id.report_item) as Button? ?: missingView(R.id.report_item)

		// The layout's root must be a FrameLayout or this cast throws.
		ReportBlockBinding(view as FrameLayout, blockItem, reportItem)
	}
	var listener: Listener? = null

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
		dialog!!.window!!.apply {
			try {
				// If content already exists this throws; the error is logged and the rest of the
				// window setup continues.
				requestFeature(Window.FEATURE_NO_TITLE)
			} catch (e: AndroidRuntimeException) {
				AppLog.LOG.log(null, e)
			}

			setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
			attributes.windowAnimations = R.style.DialogAnimation
		}

		return binding.value.root
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		// Arguments must be set before the view is created, or the assertion throws.
		val bundle = arguments!!
		listener = bundle.getParcelableCompat("listener", Listener::class.java)

		with(binding.value) {
			// The user name fills the string's format argument.
			blockItem.text = context!!.resources.getString(R.string.misc_block_user, arguments!!.getString("user_name"))

			// One handler serves both buttons and branches on the clicked view's id, turning the
			// layout ids block_item and report_item into menu_item_block and menu_item_report.
			sequenceOf(
				reportItem,
				blockItem
			).forEach { btn ->
				btn.setOnClickListener(DebouncedClickListener { view ->
					when (view.id) {
						R.id.block_item -> {
							listener?.onMenuItemSelected(R.id.menu_item_block)
						}
						R.id.report_item -> {
							listener?.onMenuItemSelected(R.id.menu_item_report)
						}
					}
					// Runs after every click, even when the listener is null or the id matches
					// neither case.
					dismiss()
				})
			}
		}
	}

	/**
	 * Open so that callers can override onMenuItemSelected; Parcelable so that it fits in the
	 * arguments bundle.
	 */
	open class Listener : Parcelable {

		open fun onMenuItemSelected(menuItem: Int) {
			// for override only
		}

		// No state of its own; only a marker value is written
		final override fun writeToParcel(parcel: Parcel, flags: Int) {
			// Only a marker is written, and the creator reads it back to keep the parcel position
			// aligned.
			parcel.writeInt(1)
		}

		final override fun describeContents() = 0

		companion object {
			@JvmField val CREATOR: Parcelable.Creator<Listener> = ReportBlockListenerCreator()
		}
		class ReportBlockListenerCreator : Parcelable.Creator<Listener> {
			override fun createFromParcel(parcel: Parcel): Listener {
				parcel.readInt()
				// Always gives a base Listener with the empty default callback, whatever subclass
				// was written.
				return Listener()
			}

			override fun newArray(size: Int) = arrayOfNulls<Listener>(size)
		}
	}
}
