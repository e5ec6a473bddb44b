package branch

import android.app.Activity
import android.content.Context
import android.net.Uri
import io.branch.referral.Branch
import io.branch.referral.util.BranchEvent

/**
 * The app's entry to the Branch SDK: tracking opt-out, the first-login event, logout and the
 * session start of BranchActivity (Builder).
 */
class BranchHelper private constructor(private val context: Context) {

    private val branch: Branch? get() = Branch.getAutoInstance(context)

    /** Opt-out pref "branch_opt_out": no Branch tracking while set. */
    fun setTrackingDisabled(disabled: Boolean) {
        branch?.disableTracking(disabled)
    }

    /** Logs the first login of this install as a Branch event. */
    fun trackFirstLogin() {
        BranchEvent(FIRST_LOGIN_EVENT).logEvent(context)
    }

    fun onFirstLogin() = trackFirstLogin()

    /** Ends the Branch identity of the signed-out user. */
    fun logout() {
        branch?.logout()
    }

    /** Starts (or re-initialises) the Branch session of an activity opened by a link. */
    class Builder(private val activity: Activity) {
        var listener: BranchClient.ReferralInitListener? = null
        var data: Uri? = null

        fun start() {
            Branch.getAutoInstance(activity.applicationContext)
            val l = listener
            Branch.sessionBuilder(activity)
                .withCallback(Branch.BranchReferralInitListener { params, error ->
                    l?.onReferralInit(params, error?.let { referral.ReferralError(it.message, it.errorCode) })
                })
                .withData(data)
                .init()
        }
    }

    companion object {
        const val FIRST_LOGIN_EVENT = "first_login"

        @JvmStatic
        fun getInstance(context: Context) = BranchHelper(context.applicationContext)
    }
}
