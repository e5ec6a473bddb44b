/*
 * Posts a spam report and shows the server's answer as a toast. A 204 reply shows a fixed
 * confirmation. Any other reply uses the parsed body or, failing that, the response read as a
 * ModelResult. If neither can be read, it throws an IllegalStateException instead of showing a
 * toast.
 */
package notedetails

import app.core.showToast
import app.core.AppUtils
import app.core.ToastFactory
import app.core.openReader
import de.tallator.bibflirt.R
import de.tallator.bibflirt.models.ModelResult
import de.tallator.bibflirt.network.MyRetrofit
import okhttp3.internal.EMPTY_REQUEST

class ReportSpamCoroutine(
	private val reason: String
) {
	suspend fun run() {
		val api = MyRetrofit.getApi()
		// EMPTY_REQUEST is an empty OkHttp request body, so reason is the only data sent.
		val response = api.reportSpam(reason, EMPTY_REQUEST)
		if (response.raw().code == 204) {
			showToast(R.string.stream_report_spam)
			return
		}

		// A null body falls back to Gson parsing, and a null parse result is turned into an error
		// so that the catch block handles it.
		val result = response.body() ?: try {
			AppUtils.getGson().fromJson(response.openReader(), ModelResult::class.java) ?: error("Required value was null.")
		} catch (t: Throwable) {
			// The message holds the response plus the error body text when there is one. If
			// reading the error body fails, that failure is thrown in place of the parse error.
			val errorMessage = try {
				response.errorBody()?.string()
?.run { "$response, $this" } ?: "$response"
			} catch (t2: Throwable) {
				throw IllegalStateException("couldn't read error from response:$response", t2)
			}
			throw IllegalStateException(errorMessage, t)
		}

		// result.result comes from either the normal body or the fallback parse.
		ToastFactory.makeToast(0, result.result).show()
	}
}
