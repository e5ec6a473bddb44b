/*
 * Sends a report about one user's profile to the server and tells the user the outcome. reportUser
 * first checks connectivity, then posts a JSON body nested under "reportprofile". It reads a
 * ModelSuccess from the response body, or from the error body when there is none. Success shows a
 * message dialog chosen by the reported person's sex, a refusal toasts the server's reason, and
 * any exception is logged and answered with a generic connectivity toast.
 */
package de.tallator.bibflirt.ui.profile.other

import de.tallator.bibflirt.R
import de.tallator.bibflirt.models.ModelSuccess
import de.tallator.bibflirt.models.bySex
import de.tallator.bibflirt.network.MyRetrofit
import de.tallator.bibflirt.ui.dialogs.ReportDialogs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging.AppLog
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import app.core.PriceFormatter
import app.core.ToastResourceTask
import app.core.ToastFactory
import app.core.getGson
import helpers.Responses.readErrorBody

class ReportUserAction(
	private val userId: Int,
	private val reasonId: Int,
	private val text: String,
	private val fragment: OtherProfileFragment
) {
	suspend fun reportUser() {
		// When offline, only a toast is shown and the method returns before any request is built.
		if (!PriceFormatter.instance.isNetworkConnected()) {
			withContext(Dispatchers.Main.immediate) {
				ToastResourceTask(R.string.misc_error_connectivity_none)(this)
			}
			return
		}


		//prepare request
		val json = JSONObject().put(
			"reportprofile",
			JSONObject().put("user_id", userId).put("reason_id", reasonId).put("text", text)
				.put("block", false)
		).toString()

		// The JSON string becomes the request body with the media type supplied by MyRetrofit.
		val requestBody = json.toRequestBody(
			MyRetrofit.getJsonMediaType()
		)

		try {
			val response = MyRetrofit.getApi().reportProfile(requestBody)
			
			// without a body, the result is parsed from the error body
			val result = response.body() ?: try {
				// checkNotNull turns a null parse result into an exception, so an empty error body
				// is handled the same way as malformed JSON.
				checkNotNull(getGson().fromJson(readErrorBody(response), ModelSuccess::class.java))
			} catch (parseError: Throwable) {
				// The thrown message carries the response plus the raw error text. If even that
				// text cannot be read, the read failure is wrapped instead.
				val message = try {
					response.errorBody()?.let { "$response, ${it.string()}" } ?: response.toString()
				} catch (readError: Throwable) {
					throw IllegalStateException("couldn't read error from response:$response", readError)
				}
				throw IllegalStateException(message, parseError)
			}
			if (result.success) {
				//show report completed message
				val messages: Array<String> =
					fragment.context!!.resources.getStringArray(R.array.stream_report_user_success)
				// bySex picks one entry of the string array, using the sex and first name of the
				// fragment's dejavu.
				val msg = messages.bySex(
					fragment.dejavu!!.sex,
					fragment.dejavu!!.firstname
				)
				// The callback given to the dialog reopens this fragment's report dialog.
				ReportDialogs.showMessageDialog(
					fragment.activity!!,
					msg,
					{ OtherProfileFragment.showReportDialog(fragment) }
				)
			} else {
				withContext(Dispatchers.Main.immediate) {
					ToastFactory.makeToast(0, result.reason).show()
				}
			}
		} catch (e: Exception) {
			// Both IllegalStateExceptions thrown above also end here, so the user sees the same
			// generic toast.
			AppLog.error(null, e)
			withContext(Dispatchers.Main.immediate) {
				ToastResourceTask(R.string.misc_error_connectivity_misc)(this)
			}
		}
	}
}
