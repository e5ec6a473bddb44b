/*
 * Dialog fragment where the user reports another user. On first use, the lazy binding inflates the
 * layout and looks up each required view; a missing view fails at once with its resource name.
 * onCreateView sets up the window and returns the binding root. onViewCreated then reads the
 * "listener" and "user_id" arguments and attaches click handlers to the reason, send, close and
 * cancel buttons. Sending passes userId, reasonId and the typed text to the listener and then
 * dismisses the dialog.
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
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.toolbar.ToolbarDialogFragment as BaseDialogFragment
import app.core.DebouncedClickListener
import app.core.disableEditTextLayers
import core.getParcelableCompat
import app.binding.ReportUserBinding
import de.tallator.bibflirt.R
import app.dialogs.ReportReasonClickListener
import app.dialogs.ReportUserCancelClickListener
import app.dialogs.ReportUserCloseClickListener
import logging.AppLog
import util.AndroidHelpers

class DialogFragmentReportUser : BaseDialogFragment() {

	/**
	 * Taken from the "user_id" argument in onViewCreated; it is 0 until then.
	 */
	var userId = 0
	/**
	 * Sent as is with the report; nothing in this class assigns it, so it stays 0 unless another
	 * object that holds the dialog sets it.
	 */
	var reasonId = 0
	/**
	 * Built on the first read of value, which onCreateView does; NONE mode takes no lock, so read
	 * it on one thread only, after the fragment can supply layoutInflater.
	 */
	val binding: Lazy<ReportUserBinding> = lazy(LazyThreadSafetyMode.NONE) {
		val view = layoutInflater.inflate(R.layout.dialogfragment_report_user, null, false)

		// Fails with the resource name of the first required view that is missing
		fun missingView(id: Int): Nothing =
			throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))

		// A view of the wrong type makes the cast throw ClassCastException, while a missing view
		// yields null and goes to missingView.
		val closeBtn = AndroidHelpers.findChildViewById(view, R.id.close_btn) as ImageView? ?: missingView(R.id.close_btn)
		val reason6 = AndroidHelpers.findChildViewById(view, R.id.reason_6) as Button? ?: missingView(R.id.reason_6)
		val reason7 = AndroidHelpers.findChildViewById(view, R.id.reason_7) as Button? ?: missingView(R.id.reason_7)
		val reason8 = AndroidHelpers.findChildViewById(view, R.id.reason_8) as Button? ?: missingView(R.id.reason_8)
		val reason8Cancel = AndroidHelpers.findChildViewById(view, R.id.reason_8_cancel) as Button?
			?: missingView(R.id.reason_8_cancel)
		val reason8Send = AndroidHelpers.findChildViewById(view, R.id.reason_8_send) as Button?
			?: missingView(R.id.reason_8_send)
		val reason9 = AndroidHelpers.findChildViewById(view, R.id.reason_9) as Button? ?: missingView(R.id.reason_9)
		val reasonEt = AndroidHelpers.findChildViewById(view, R.id.reason_et) as EditText? ?: missingView(R.id.reason_et)
		val reasonsLl = AndroidHelpers.findChildViewById(view, R.id.reasons_ll) as LinearLayout?
			?: missingView(R.id.reasons_ll)
		val reportDescription = AndroidHelpers.findChildViewById(view, R.id.report_description) as TextView?
			?: missingView(R.id.report_description)
		val reportTitle = AndroidHelpers.findChildViewById(view, R.id.report_title) as TextView?
			?: missingView(R.id.report_title)
		val warningIcon = AndroidHelpers.findChildViewById(view, R.id.warning_icon) as ImageView?
			?: missingView(R.id.warning_icon)

		// The layout's root view must be a FrameLayout or this cast throws.
		ReportUserBinding(
			view as FrameLayout, closeBtn, reason6, reason7, reason8, reason8Cancel, reason8Send, reason9,
			reasonEt, reasonsLl, reportDescription, reportTitle, warningIcon
		)
	}
	var listener: Listener? = null

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
		// Both dialog and window must exist here, or the non-null assertions throw.
		dialog!!.window!!.apply {
			// requestFeature throws AndroidRuntimeException once content has been added; the error
			// is caught and logged so the remaining window setup still runs.
			try {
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
		// Arguments are required; showReportUserDialog supplies them together with the listener.
		val bundle = arguments!!

		// Stays null when the bundle has no listener, and every callback is then skipped through
		// the safe call.
		listener =
			bundle.getParcelableCompat("listener", Listener::class.java)

		binding.value.reasonEt.disableEditTextLayers()
		userId = bundle.getInt("user_id")

		with(binding.value) {
			// All four reason buttons share one handler type, which receives both the binding and
			// this dialog.
			sequenceOf(
				reason6,
				reason7,
				reason8,
				reason9
			).forEach { btn ->
				btn.setOnClickListener(DebouncedClickListener(ReportReasonClickListener(this, this@DialogFragmentReportUser)))
			}

			reason8Send.setOnClickListener(DebouncedClickListener {
				// Reads the text at click time, so whatever was typed last is sent; dismiss runs
				// even when no listener is set.
				val reason = reasonEt.text.toString()
				listener?.onReportSubmitted(userId, reasonId, reason)
				dismiss()
			})

			closeBtn.setOnClickListener(DebouncedClickListener(ReportUserCancelClickListener(this@DialogFragmentReportUser)))

			reason8Cancel.setOnClickListener(DebouncedClickListener(ReportUserCloseClickListener(this@DialogFragmentReportUser)))
		}
	}

	/**
	 * Open so that callers can subclass it and override the callback; it is Parcelable so that it
	 * can travel in the fragment arguments.
	 */
	open class Listener : Parcelable {
		open fun onReportSubmitted(userId: Int, reasonId: Int, reason: String) {
			// for override only
		}

		// No state of its own; only a marker value is written
		final override fun writeToParcel(parcel: Parcel, flags: Int) {
			// This marker is the only data written; createFromParcel reads it back so the parcel
			// position stays aligned.
			parcel.writeInt(1)
		}

		final override fun describeContents() = 0

		companion object {
			@JvmField val CREATOR: Parcelable.Creator<Listener> = ReportUserListenerCreator()
		}
		class ReportUserListenerCreator : Parcelable.Creator<Listener> {
			override fun createFromParcel(parcel: Parcel): Listener {
				parcel.readInt()
				// Always returns a base Listener, so a listener restored from a parcel has only
				// the empty default callback, whatever subclass was written.
				return Listener()
			}

			override fun newArray(size: Int) = arrayOfNulls<Listener>(size)
		}
	}
}
