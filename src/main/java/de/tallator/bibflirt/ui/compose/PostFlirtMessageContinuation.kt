package de.tallator.bibflirt.ui.compose

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import app.core.showToast
import app.core.AppContextHolder
import app.core.PriceFormatter
import helpers.GsonProvider
import app.core.ToastFactory
import app.core.dismissSafely
import app.core.openReader
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import app.binding.ProgressDialogBinding
import de.tallator.bibflirt.R
import de.tallator.bibflirt.models.ModelFlirtMessageCreated
import de.tallator.bibflirt.network.MyRetrofit
import logging.AppLog
import kotlin.coroutines.cancellation.CancellationException

/**
 * Tries to actually post the flirt message to the server.
 * On success, shows a dialog to display the success.
 * On failure, shows an error message to the user.
 */
suspend fun ComposeSocializeFragment.postFlirtMessage() {
	val composeActivity = activity as ComposeSocializeActivity

	// check network connectivity
	if (!PriceFormatter.instance.isNetworkConnected()) {
		showToast(R.string.misc_error_connectivity_none)
		return
	}

	// The button stays disabled while the request runs and is re-enabled below once the request
	// has finished or its exception has been handled.
	composeActivity.binding.next.isEnabled = false

	val note = callback.getNote()
	// Throws if the fragment is no longer attached to a context.
	val context = this.context!!
	val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

	val progressBinding = ProgressDialogBinding.inflate(layoutInflater)
	val progressMessage = context.resources.getText(R.string.activity_direct_msg_dialog_2)
	progressBinding.messageText.visibility = View.VISIBLE
	progressBinding.messageText.text = progressMessage

	val dialogBuilder = MaterialAlertDialogBuilder(context, R.style.MaterialAlertDialog)

	dialogBuilder.setView(progressBinding.rootView)
	dialogBuilder.setCancelable(true)
	val progressDialog = dialogBuilder.create()

	try {
		// Back can cancel the dialog, but a touch outside it cannot.
		progressDialog.setCanceledOnTouchOutside(false)
		progressDialog.show()

		try {
			val apiResponse = MyRetrofit.api.createFlirtMessage(note)

			// track written note
			if (apiResponse.isSuccessful) {
				// Tracking depends only on HTTP success, not on the success flag in the parsed
				// body.
				composeActivity.trackNoteWritten(note.form.gender)
			}

			// parse the response, falling back to the error body when there is no body
			val created = apiResponse.body() ?: try {
				// A null body is read as the same model from the raw response. checkNotNull turns
				// an empty parse result into an exception.
				checkNotNull(GsonProvider.get().fromJson(apiResponse.openReader(), ModelFlirtMessageCreated::class.java))
			} catch (e: Throwable) {
				// If parsing fails, the error body text goes into the exception message. If that
				// body cannot be read, the read failure is thrown instead. The catch below handles
				// both as the generic connectivity toast.
				val message = try {
					apiResponse.errorBody()?.let { "$apiResponse, ${it.string()}" } ?: apiResponse.toString()
				} catch (readError: Throwable) {
					throw IllegalStateException("couldn't read error from response:$apiResponse", readError)
				}
				throw IllegalStateException(message, e)
			}

			if (created.success) {
				// show success dialog on success
				ComposeSocializeFragment.showSuccessDialog(this, created.published)

			} else {
				// on server error
				ToastFactory.makeToast(0, created.result).show()
			}
		}
		// on unknown error
		catch (e: Exception) {
			if (e is CancellationException) throw e
			AppLog.error(null, e)
			val resources = AppContextHolder.getApplication().resources
			val msg = resources.getText(R.string.misc_error_connectivity_misc)
			ToastFactory.makeToast(0, msg).show()
		}

		composeActivity.binding.next.isEnabled = true
	} finally {
		// The progress dialog is dismissed on every path, including coroutine cancellation.
		progressDialog.dismissSafely()
	}
}
