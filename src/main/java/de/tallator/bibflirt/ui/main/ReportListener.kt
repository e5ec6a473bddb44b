/*
 * Handles a submitted user report by posting it to the server on the network context inside the
 * activity's lifecycle scope. The body is JSON under "reportprofile", with block always false. The
 * response body, or failing that the parsed error JSON, is read as ModelSuccess. Its success flag
 * chooses between an in-holder, sex-specific confirmation and a toast with the server's message.
 */
package de.tallator.bibflirt.ui.main

import android.widget.Toast
import common.AppState
import common.GsonProvider
import common.responseJson
import app.core.showToast
import concurrency.CoroutineContexts
import de.tallator.bibflirt.R
import de.tallator.bibflirt.models.ModelSuccess
import de.tallator.bibflirt.models.bySex
import de.tallator.bibflirt.network.MyRetrofit
import de.tallator.bibflirt.ui.dialogs.DialogFragmentReportUser
import kotlinx.coroutines.launch
import lifecycle.lifecycleScopeOf
import logging.Logger
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

class ReportListener(
    private val adapter: DejavuAdapter,
    private val holder: DejavuAdapter.ViewHolderDejavu
) : DialogFragmentReportUser.Listener() {

    override fun onReport(userId: Int, reasonId: Int, text: String) {
        // When offline, a connectivity toast is shown and no request is built.
        lifecycleScopeOf(adapter.activity).launch(CoroutineContexts.network) {
            if (!AppState.isNetworkConnected()) {
                showToast(R.string.misc_error_connectivity_none, Toast.LENGTH_SHORT)
                return@launch
            }
            val json =
                JSONObject().put("reportprofile", JSONObject().put("user_id", userId).put("reason_id", reasonId).put("text", text).put("block", false))
                    .toString()
            val body = json.toRequestBody(MyRetrofit.jsonMediaType())
            try {
                val response = MyRetrofit.api().reportProfile(body)
                // Without a body, the error body is parsed as ModelSuccess
                val result = response.body() ?: try {
                    // checkNotNull turns a null parse result into an exception, so it reaches the
                    // catch below.
                    checkNotNull(GsonProvider.gson().fromJson(responseJson(response), ModelSuccess::class.java))
                } catch (e: Throwable) {
                    // If reading the error body itself fails, that failure is thrown instead and
                    // the parse error is lost.
                    val errorMessage = try {
                        response.errorBody()?.let { "$response, ${it.string()}" } ?: response.toString()
                    } catch (readError: Throwable) {
                        throw IllegalStateException("couldn't read error from response:$response", readError)
                    }
                    throw IllegalStateException(errorMessage, e)
                }
                // Destructuring takes ModelSuccess's first two components as the flag and the
                // message.
                val (success, message) = result
                if (success) {
                    // The holder's item and its dejavu must be non-null here, or this throws.
                    val successMessage =
                        adapter.activity.resources.getStringArray(R.array.stream_report_user_success)
                            .bySex(holder.item!!.dejavu!!.sex, holder.item!!.dejavu!!.firstname)
                    holder.showMessage(successMessage, true)
                } else {
                    showToast(message, Toast.LENGTH_SHORT)
                }
            } catch (e: Exception) {
                Logger.error(e, null)
                showToast(R.string.misc_error_connectivity_misc, Toast.LENGTH_SHORT)
            }
        }
    }
}
