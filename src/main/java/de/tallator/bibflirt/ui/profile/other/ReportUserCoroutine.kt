/*
 * Sends a report about a user to the server and tells the user how it went. It checks connectivity
 * first, builds a JSON body and posts it. Success shows a message fitted to the profile's sex and
 * first name, a refusal shows the server's reason, and any exception is logged and shown as a
 * generic connectivity error. Toasts are posted on the main dispatcher.
 */
package de.tallator.bibflirt.ui.profile.other

import app.util.AppContext
import app.util.ToastResIdCoroutine
import app.util.ToastTextCoroutine
import app.util.qualifiedBody
import de.tallator.bibflirt.R
import de.tallator.bibflirt.models.bySex
import de.tallator.bibflirt.network.MyRetrofit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import timber.log.Timber

internal suspend fun reportUser(userId: Int, reasonId: Int, text: String, fragment: OtherProfileFragment) {

    if (!AppContext.isNetworkConnected()) {
        withContext(Dispatchers.Main.immediate, ToastResIdCoroutine(R.string.misc_error_connectivity_none, 0, null))
        return
    }

    // The block flag is always sent as false from here.
    val json = JSONObject()
            .put("reportprofile", JSONObject()
                    .put("user_id", userId)
                    .put("reason_id", reasonId)
                    .put("text", text)
                    .put("block", false))
            .toString()
    val body = json.toRequestBody(MyRetrofit.jsonMediaType())

    try {
        val modelSuccess = MyRetrofit.apiService().reportProfile(body).qualifiedBody()
        when {
            modelSuccess.success -> {
                // Context and profile are force-unwrapped, so a detached fragment or missing
                // profile throws, and the catch below reports it as a connectivity error.
                val resources = fragment.context!!.resources
                OtherProfileFragment.showReportSuccess(fragment,
                        resources.getStringArray(R.array.stream_report_user_success)
                                .bySex(fragment.profile!!.sex, fragment.profile!!.firstname))
            }
            else -> withContext(Dispatchers.Main.immediate, ToastTextCoroutine(modelSuccess.reason, 0, null))
        }
    } catch (e: Exception) {
        Timber.e(e)
        withContext(Dispatchers.Main.immediate, ToastResIdCoroutine(R.string.misc_error_connectivity_misc, 0, null))
    }
}
