/*
 * Shows a coupon-code entry dialog in an untitled, transparent window and hands the user's actions
 * to click handlers built around its view binding. The binding is built lazily on first use in
 * onCreateView by inflating the layout and checking that each required child view exists.
 * onViewCreated then reads a Parcelable Listener from the arguments, wires the text field and the
 * three buttons, and shows the keyboard. showError marks the field as invalid, and any later text
 * change clears that state again.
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
import androidx.core.view.isGone
import androidx.core.view.isVisible
import app.toolbar.ToolbarDialogFragment as BaseDialogFragment
import app.core.DebouncedClickListener
import app.core.IntentExtras
import app.core.disableEditTextLayers
import app.core.showKeyboard
import app.binding.CouponCodeBinding
import de.tallator.bibflirt.R
import app.dialogs.CouponCodeCancelListener
import app.dialogs.CouponCodeCloseListener
import app.ui.listeners.CallbackTextWatcher
import logging.AppLog
import androidx.viewbinding.ViewBindings

class DialogFragmentCouponCode : BaseDialogFragment() {
	/** controls behaviour for all calls */
	var listener: Listener? = null

	/* ************************************************** LIFE CYCLE ************************************************** */

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		val window = dialog!!.window!!
		try {
			// Window features must be requested before content is set, which otherwise throws
			// AndroidRuntimeException; the error is only logged so the dialog still appears, just
			// possibly with a title.
			window.requestFeature(Window.FEATURE_NO_TITLE)
		} catch (e: AndroidRuntimeException) {
			AppLog.error(null, e)
		}
		window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
		val attributes = window.attributes
		attributes.windowAnimations = R.style.DialogAnimation

		// First access to binding here runs the lazy inflation below, so a missing view throws at
		// this point.
		val view = binding.root

		return view
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		// build arguments
		val arguments = this.arguments!!
		// Reading "listener" can leave this null if the arguments don't carry it.
		listener = IntentExtras.getParcelable(arguments, "listener", Listener::class.java)

		binding.couponEt.disableEditTextLayers()

		// when text is entered remove error text and border
		binding.couponEt.addTextChangedListener(CallbackTextWatcher {
			// Undoes everything showError sets: text, visibility and the error border.
			binding.errorTv.text = ""
			binding.errorTv.isGone = true
			binding.couponEt.setBackgroundResource(R.drawable.edit_text_border_bg)
		})

		binding.couponEt.showKeyboard()

		// next button
		val clickHandler = CouponCodeClickHandler(binding, this)
		// CouponCodeClickHandler gets both the binding and this fragment, so it can read the code
		// and call showError.
		binding.nextBtn.setOnClickListener(DebouncedClickListener(clickHandler))

		// close button
		binding.closeBtn.setOnClickListener(DebouncedClickListener(CouponCodeCloseListener(fragment = this)))

		// cancel button
		binding.cancelBtn.setOnClickListener(DebouncedClickListener(CouponCodeCancelListener(fragment = this)))
	}

	/* ************************************************** SIMPLE GETTER ************************************************** */

	val binding: CouponCodeBinding by lazy(LazyThreadSafetyMode.NONE) {
		// NONE skips synchronization, so the binding should only be touched from the main thread.
		val view = layoutInflater.inflate(R.layout.dialogfragment_coupon_code, null, false)
		// id of the view checked last, reported when it is missing
		var id = R.id.cancel_btn
		val cancelBtn = ViewBindings.findChildViewById<View>(view, R.id.cancel_btn) as Button?
		if (cancelBtn != null) {
			id = R.id.close_btn
			val closeBtn = ViewBindings.findChildViewById<View>(view, R.id.close_btn) as ImageView?
			if (closeBtn != null) {
				id = R.id.coupon_et
				val couponEt = ViewBindings.findChildViewById<View>(view, R.id.coupon_et) as EditText?
				if (couponEt != null) {
					id = R.id.error_tv
					val errorTv = ViewBindings.findChildViewById<View>(view, R.id.error_tv) as TextView?
					if (errorTv != null) {
						id = R.id.next_btn
						val nextBtn = ViewBindings.findChildViewById<View>(view, R.id.next_btn) as Button?
						if (nextBtn != null) {
							id = R.id.reasons_ll
							// reasons_ll, report_description and report_title must be present but
							// are not kept in the binding.
							if ((ViewBindings.findChildViewById<View>(view, R.id.reasons_ll) as LinearLayout?) != null) {
								id = R.id.report_description
								if ((ViewBindings.findChildViewById<View>(view, R.id.report_description) as TextView?) != null) {
									id = R.id.report_title
									if ((ViewBindings.findChildViewById<View>(view, R.id.report_title) as TextView?) != null) {
										// The layout root must be a FrameLayout or this cast
										// throws.
										return@lazy CouponCodeBinding(view as FrameLayout, cancelBtn, closeBtn, couponEt, errorTv, nextBtn)
									}
								}
							}
						}
					}
				}
			}
		}
		val resourceName = view.resources.getResourceName(id)
		throw NullPointerException("Missing required view with ID: " + resourceName)
	}

	/** on error shows the given error */
	fun showError(error: String) {
		binding.errorTv.text = error
		binding.errorTv.isVisible = true
		binding.couponEt.setBackgroundResource(R.drawable.edit_text_border_error_bg)
	}

	/* ************************************************** LISTENER ************************************************** */

	/**
	 * What happens when an action on the popup is triggered
	 */
	@Suppress("UNUSED_PARAMETER")
	open class Listener : Parcelable {
		/** parcelable implementation */
		final override fun describeContents(): Int {
			return 0
		}

		final override fun writeToParcel(out: Parcel, flags: Int) {
			// Only a marker int is written, so fields of a subclass are not parceled.
			out.writeInt(1)
		}

		open fun onCouponCodeEntered(code: String, dialog: DialogFragmentCouponCode) {
		}

		class ListenerCreator : Parcelable.Creator<Listener> {
			override fun createFromParcel(parcel: Parcel): Listener {
				// Reads back the marker to keep the parcel in step; the result is always a plain
				// Listener whose onCouponCodeEntered does nothing, whatever subclass was written.
				parcel.readInt()
				return Listener()
			}

			override fun newArray(size: Int): Array<Listener?> {
				return arrayOfNulls(size)
			}
		}

		companion object {
			/**
			 * Exposes CREATOR as a static field, the form the Parcelable machinery looks up.
			 */
			@JvmField
			val CREATOR: Parcelable.Creator<Listener> = ListenerCreator()
		}
	}
}
