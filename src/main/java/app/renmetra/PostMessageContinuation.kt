/*
 * Sends the composed flirt message while a progress dialog is shown, then shows the published
 * dialog or the server's message. postFlirtMessage builds the post through the fragment's
 * callback, stores the dialog in progressDialog, calls createFlirtMessage, and logs the analytics
 * event when the HTTP response is successful. The body is parsed, with a fallback that reads the
 * response directly. The finally block dismisses the dialog after every outcome, including
 * cancellation.
 */
package app.renmetra

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import app.binding.DialogProgressBinding
import app.util.AppContext
import app.util.JsonProvider
import app.core.dismissSafely
import app.core.openReader
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import de.tallator.bibflirt.R
import de.tallator.bibflirt.models.ModelFlirtMessageCreated
import de.tallator.bibflirt.network.MyRetrofit
import de.tallator.bibflirt.ui.compose.ComposeReconnectFragment
import kotlin.coroutines.cancellation.CancellationException
import timber.log.Timber
import toast.Toaster

suspend fun ComposeReconnectFragment.postFlirtMessage() {
    val context = activity!!
    val post = callback.buildPost()
    Timber.d("postFlirtMessage $post")
    val text = this.context!!.resources.getString(R.string.activity_direct_msg_dialog_2)
    @SuppressLint("InflateParams")
    val dialog = DialogProgressBinding.inflate(context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater, null, false)
    with(dialog.text) {
        visibility = View.VISIBLE
        dialog.text.text = text
    }
    // Back can cancel the dialog, but taps outside it cannot; nothing here ties cancelling the
    // dialog to the running request.
    progressDialog = MaterialAlertDialogBuilder(context, R.style.MaterialAlertDialog).setView(dialog.root).setCancelable(true).create()
    progressDialog!!.setCanceledOnTouchOutside(false)
    progressDialog!!.show()
    try {
        val response = MyRetrofit.getService().createFlirtMessage(post)
        if (response.isSuccessful) {
            (context as BaseComposeActivity).trackNoteWritten(post.form.gender)
        }
        // Without a parsed body, fall back to parsing the response ourselves and report the error body on failure.
        val message = response.body() ?: try {
            checkNotNull(JsonProvider.get().fromJson(openReader(response), ModelFlirtMessageCreated::class.java))
        } catch (e: Throwable) {
            val error = try {
                response.errorBody()?.let { "$response, ${it.string()}" } ?: response.toString()
            } catch (readError: Throwable) {
                throw IllegalStateException("couldn't read error from response:$response", readError)
            }
            throw IllegalStateException(error, e)
        }
        // The outcome shown follows the parsed message's success flag rather than the HTTP status;
        // published is kept in isCityChanged and passed on to the dialog.
        if (message.success) {
            isCityChanged = message.published
            showPublishedDialog(this, isCityChanged)
        } else {
            Toaster.make(message.result, 0).show()
        }
    } catch (ex: CancellationException) {
        // Rethrown so a cancelled coroutine ends as cancelled instead of showing the connectivity
        // toast.
        throw ex
    } catch (ex: Exception) {
        // Every other Exception, including the parse errors above and a failed cast, ends in the generic
        // connectivity toast.
        Timber.e(ex)
        Toaster.make(AppContext.get().resources.getText(R.string.misc_error_connectivity_misc), 0).show()
    } finally {
        dismissSafely(progressDialog)
    }
}
