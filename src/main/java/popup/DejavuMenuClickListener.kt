package popup

import android.view.MenuItem
import androidx.appcompat.widget.PopupMenu
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import app.async.ExceptionHandlers
import de.tallator.bibflirt.R
import de.tallator.bibflirt.network.MyRetrofit
import de.tallator.bibflirt.ui.dialogs.DialogFragmentReportUser
import de.tallator.bibflirt.ui.dialogs.ReportDialogs
import de.tallator.bibflirt.ui.main.DejavuAdapter
import io.realm.RealmObject
import kotlinx.coroutines.launch
import logging.AppLog
import de.tallator.bibflirt.models.bySex
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.MediaType.Companion.toMediaType


/**
 * The menu of a person in the people stream (R.menu.popup_dejavu): show the profile (or reveal an
 * area match), report, block, or remove the person from the stream.
 */
class DejavuMenuClickListener(
    private val adapter: DejavuAdapter,
    private val holder: DejavuAdapter.ViewHolderDejavu,
    private val firstname: String?
) : PopupMenu.OnMenuItemClickListener {

    override fun onMenuItemClick(item: MenuItem): Boolean {
        if (!DejavuAdapter.isActionable(holder.base)) {
            adapter.showErrorToast()
            return true
        }
        val dejavu = holder.base!!.dejavu!!
        when (item.itemId) {
            R.id.menu_item_profile -> adapter.onDejavuClicked(holder)
            R.id.menu_item_report -> {
                val dialog = DialogFragmentReportUser()
                dialog.arguments = bundleOf("user_id" to dejavu.user_id, "listener" to holder.reportListener)
                dialog.show(adapter.activity.supportFragmentManager, DialogFragmentReportUser::class.java.name)
            }
            R.id.menu_item_block -> ReportDialogs.showReportFlowDialog(adapter.activity, firstname ?: "", false) {
                removeFromStream(adapter, holder)
            }
            R.id.menu_item_hide -> removeFromStream(adapter, holder)
            else -> return false
        }
        return true
    }
}

/**
 * Takes the person of [holder] out of the people stream: the row goes at once, and the server
 * drops them from the user's stream (DELETE api3/dejavu/{userId}), so they stay away.
 */
fun removeFromStream(adapter: DejavuAdapter, holder: DejavuAdapter.ViewHolderDejavu) {
    val base = holder.base ?: return
    if (!DejavuAdapter.isActionable(base)) {
        adapter.showErrorToast()
        return
    }
    val userId = base.dejavu!!.user_id
    adapter.realm2.executeTransaction {
        base.dejavu?.let { dejavu -> if (RealmObject.isValid(dejavu)) RealmObject.deleteFromRealm(dejavu) }
        if (RealmObject.isValid(base)) RealmObject.deleteFromRealm(base)
    }
    adapter.reloadData(false)
    adapter.activity.lifecycleScope.launch(ExceptionHandlers.ignoringHandler) {
        val response = MyRetrofit.api.deleteDejavu(userId)
        if (!response.isSuccessful || response.body()?.success != true) {
            AppLog.w("Couldn't remove user %s from the stream: %s", userId, response)
        }
    }
}

/**
 * Sends the report about [userId] (POST api3/profile/report). On success the user is thanked and
 * offered to block the person; a refused report shows the server's message.
 */
suspend fun reportStreamUser(
    userId: Int,
    reasonId: Int,
    text: String,
    adapter: DejavuAdapter,
    holder: DejavuAdapter.ViewHolderDejavu
) {
    val activity = adapter.activity
    if (!app.core.PriceFormatter().isNetworkConnected()) {
        app.core.ToastFactory.makeToast(0, activity.getText(R.string.misc_error_connectivity_none)).show()
        return
    }
    val report = org.json.JSONObject().put(
        "reportprofile", org.json.JSONObject()
            .put("user_id", userId)
            .put("reason_id", reasonId)
            .put("text", text)
            .put("block", false)
    )
    try {
        val response = MyRetrofit.api.reportProfile(report.toString().toRequestBody("application/json; charset=utf-8".toMediaType()))
        val result = response.body()
        if (result != null && result.success) {
            val dejavu = holder.base?.dejavu
            val message = activity.resources.getStringArray(R.array.stream_report_user_success)
                .bySex(dejavu?.sex ?: de.tallator.bibflirt.models.Sex.undefined, dejavu?.firstname ?: "")
            ReportDialogs.showMessageDialog(activity, message) {
                ReportDialogs.showReportFlowDialog(activity, dejavu?.firstname ?: "", true) {
                    removeFromStream(adapter, holder)
                }
            }
        } else {
            app.core.ToastFactory.makeToast(0, result?.reason ?: activity.getText(R.string.misc_error)).show()
        }
    } catch (e: Exception) {
        AppLog.e(null, e)
        app.core.ToastFactory.makeToast(0, activity.getText(R.string.misc_error_connectivity_misc)).show()
    }
}
