/*
 * Reports a user profile to the server and tells the viewer the outcome. reportUser first checks
 * connectivity, then posts a JSON reportprofile object through reportProfile. If the response has
 * no regular body, it parses the error body instead. It then either shows a success dialog or
 * toasts the server's message. Every toast is shown on Dispatchers.Main.immediate. Any exception
 * ends in a generic error toast.
 */
package de.tallator.bibflirt.ui.main

import app.core.PriceFormatter
import app.core.AppUtils
import app.core.ToastResourceTask
import app.core.ToastSuspendTask
import app.core.openReader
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
import retrofit2.Response

 suspend fun reportUser(userId: Int, reasonId:Int, text:String, adapter:DejavuAdapter, holder:DejavuAdapter.ViewHolderDejavu){

    // With no network, no request is sent.
    if(!PriceFormatter.instance.isNetworkConnected()){
        withContext(Dispatchers.Main.immediate, ToastResourceTask(R.string.misc_error_connectivity_none, 0))
        return
    }

    // The block flag is always false for reports sent from here.
    val reportsData=JSONObject().put("reportprofile", JSONObject()
            .put("user_id", userId)
            .put("reason_id", reasonId)
            .put("text", text)
            .put("block", false)
    )
    val requestBody=reportsData.toString().toRequestBody(MyRetrofit.jsonMediaType)
    try{
        val response: Response<ModelSuccess> = MyRetrofit.api.reportProfile(requestBody)
        // without a regular body the error body is read as the result
        val body=response.body() ?: try{
            checkNotNull(AppUtils.gson().fromJson(response.openReader(), ModelSuccess::class.java))
        }
        catch(parseError: Throwable){
            // Both failures become IllegalStateException and reach the outer catch. The message
            // keeps the response and error-body text for the log.
            val errorMessage=try{
                response.errorBody()?.let { "$response, ${it.string()}" } ?: response.toString()
            }
            catch(readError: Throwable){
                throw IllegalStateException("couldn't read error from response:$response", readError)
            }
            throw IllegalStateException(errorMessage, parseError)
        }
        val (success, message)=body
        // bySex picks the success text using the reported profile's sex and first name.
        // holder.base and dejavu must be non-null, or the resulting exception falls through to the
        // generic toast.
        if(success){
            ReportDialogs.showMessageDialog(adapter.activity,
                    bySex(adapter.activity.resources.getStringArray(R.array.stream_report_user_success),
                            holder.base!!.dejavu!!.sex, holder.base!!.dejavu!!.firstname),
                    DejavuFirstWinkDialogAction(true, holder, adapter))

        }
        else{
            withContext(Dispatchers.Main.immediate, ToastSuspendTask(message, 0))
        }
    }
    catch(e: Exception){
        // Network errors, parse errors and missing holder data all end here.
        AppLog.error(null,e)
        withContext(Dispatchers.Main.immediate, ToastResourceTask(R.string.misc_error_connectivity_misc, 0))
    }

}
