package branch

import org.json.JSONObject
import referral.ReferralError

/** Callback shape of a Branch session start (see BranchHelper.Builder). */
object BranchClient {
    interface ReferralInitListener {
        fun onReferralInit(referringParams: JSONObject?, error: ReferralError?)
    }
}
