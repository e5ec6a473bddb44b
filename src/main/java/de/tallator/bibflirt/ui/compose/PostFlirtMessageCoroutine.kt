/*
 * Sends the activity's note to the server while a progress dialog is shown, then either opens the
 * published dialog or toasts the server's result text. The dialog is shown before the request and
 * dismissed in the finally block, so it closes on success, on failure and on coroutine
 * cancellation. Other exceptions are logged and turned into a generic connectivity toast.
 */
package de.tallator.bibflirt.ui.compose

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.Toast
import app.core.AppContextHolder
import app.core.AppUtils
import app.core.ToastFactory
import app.core.dismissSafely
import app.core.openReader
import app.binding.ProgressDialogBinding
import de.tallator.bibflirt.R
import de.tallator.bibflirt.models.ModelFlirtMessageCreated
import de.tallator.bibflirt.network.MyRetrofit
import retrofit2.Response
import java.util.concurrent.CancellationException
import timber.log.Timber

internal suspend fun ComposeReconnectFragment.postFlirtMessage() {
    val activity  = activity!!
    val note      = callback.getPostNote()

    Timber.d("postFlirtMessage $note")

    val context      = this.context!!
    val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    val binding:       ProgressDialogBinding = ProgressDialogBinding.inflate(layoutInflater)
    val text         =  context.resources.getText(R.string.activity_direct_msg_dialog_2)

    binding.messageText.visibility = View.VISIBLE
    binding.messageText.text       = text

    val alertDialog = com.google.android.material.dialog.MaterialAlertDialogBuilder(context, R.style.MaterialAlertDialog)
            .setView(binding.rootView)
            .setCancelable(true)
            .show()

    try {
        // The back button can still cancel the dialog but outside touches cannot; canceling the
        // dialog does not stop the request.
        alertDialog.setCanceledOnTouchOutside(false)

        try {
            val response : Response<ModelFlirtMessageCreated> = MyRetrofit.api.createFlirtMessage(note)

            // Tracking depends only on the HTTP status and runs before, and regardless of whether,
            // a body can be parsed.
            if (response.raw().isSuccessful) {
                val gender = note.form.gender
                (activity as ComposeBaseActivity).trackNoteWritten(gender)
            }

            // without a body the raw response is parsed instead
            val modelFlirtMessageCreated: ModelFlirtMessageCreated = response.body()
            ?:
            try {
                // Gson returns null for empty input, and checkNotNull turns that null into an
                // exception handled below.
                checkNotNull(AppUtils.getGson().fromJson(response.openReader(), ModelFlirtMessageCreated::class.java))
            } catch (e: Throwable) {
                val errorString = try {
                    // The message joins the response and its error body text; if reading that body
                    // fails, that failure is thrown instead.
                    response.errorBody()?.let { "$response, ${it.string()}" } ?: response.toString()
                } catch (e: Throwable) {
                    throw IllegalStateException("couldn't read error from response:$response", e)
                }
                throw IllegalStateException(errorString, e)
            }

            if (modelFlirtMessageCreated.success) {
                ComposeReconnectFragment.showPublishedDialog(this, modelFlirtMessageCreated.published)

            } else {
                ToastFactory.makeToast(Toast.LENGTH_SHORT, modelFlirtMessageCreated.result).show()
            }

        } catch (e: CancellationException) {
            // Cancellation is rethrown so it is neither logged nor shown as a connectivity error.
            throw e
        } catch (e: Exception) {
            Timber.e(e)

            val errorText = AppContextHolder.application.resources.getText(R.string.misc_error_connectivity_misc)
            ToastFactory.makeToast(Toast.LENGTH_SHORT, errorText).show()
        }
    } finally {
        // Runs on every exit path, including the rethrown cancellation.
        alertDialog.dismissSafely()
    }
}
