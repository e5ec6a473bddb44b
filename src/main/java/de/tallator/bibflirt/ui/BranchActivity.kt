/*
 * Turns incoming link data into one navigation target and then closes itself. onStart feeds
 * handleRedirect from up to three sources, in this order: an app link "target_url", a
 * "branch_data" JSON extra, and the result BranchHelper delivers to branchListener. The
 * redirectHandled flag lets only the first of these calls navigate. Any later call just finishes
 * the activity.
 */
package de.tallator.bibflirt.ui

import android.content.Intent
import app.core.showToast
import app.base.BaseActivity
import branch.BranchHelper
import branch.BranchClient
import referral.ReferralError
import de.tallator.bibflirt.R
import de.tallator.bibflirt.ui.notes.details.NoteDetailsActivity
import de.tallator.bibflirt.utils.FatalException
import okhttp3.HttpUrl.Companion.toHttpUrl
import logging.AppLog
import org.json.JSONObject
import api.Subscription
import app.core.PriceFormatter
import app.core.AppUtils

class BranchActivity : BaseActivity() {

    fun handleRedirect(data: JSONObject?) {
        // A second call, such as the Branch callback after an extra was already handled, does not
        // start another screen.
        if (redirectHandled) {
            finish()
            return
        }
        // The flag is set before the login check, so a call that only leads to login also blocks
        // later redirects.
        redirectHandled = true

        AppLog.info("handleRedirect ${data?.toString(2)}")
        var intent: Intent? = null
        // A user who is not logged in is sent to login, and the redirect data is dropped.
        if (!Subscription.forAll.getBoolean("LOGGEDINUSER", false)) {
            AppUtils.redirectToLogin(this)
            finish()
            return
        }

        // Null data or a missing "redirect" key gives "". That matches neither note value and
        // falls through to PriceFormatter.instance.getIntentForRedirect.
        val what = data?.optString("redirect", "") ?: ""
        if (what == "ZenreNixView" || what == "note") {
            if (what == "ZenreNixView") {
                AppLog.error(null, FatalException("redirect with cap letters not allowed! $data"))
            }
            intent = Intent(this, NoteDetailsActivity::class.java)
            // `what` can only equal one of these two values when `data` was non-null.
            var id: String = data!!.optString("id")
            // "pid" is the fallback key when "id" is missing or empty.
            if (id.isEmpty()) {
                id = data.optString("pid")
            }
            // An empty id still opens NoteDetailsActivity, just without a "public_id" extra.
            if (id.isEmpty()) {
                showToast(R.string.misc_error)
                AppLog.warn("id cannot be empty: %s", data)
            } else {
                // Only digits are kept, so "n-0042" becomes 42L. An id without digits, or one too
                // long for a Long, gives no "public_id" extra.
                val publicId = id.filter { it in '0'..'9' }.toLongOrNull()
                if (publicId != null) {
                    intent.putExtra("public_id", publicId)
                }
            }
        }
        // `intent` stays null for every other redirect value, including "note/42" built in
        // onStart.
        startActivity(intent ?: PriceFormatter.instance.getIntentForRedirect(what))
        finish()
    }

    override fun onStart() {
        super.onStart()
        // app link data: the note id follows an "id" path segment of the target url

        val applinkData = intent.extras
        if (applinkData != null) {
            val bundle = applinkData.getBundle("al_applink_data")
            val targetUrl = bundle?.getString("target_url")
            if (targetUrl != null) {
                val url = try {
                    targetUrl.toHttpUrl()
                } catch (e: IllegalArgumentException) {
                    // invalid urls are ignored
                    null
                }
                if (url != null) {
                    var pid: String? = null
                    val segments = url.pathSegments
                    if (segments != null) {
                        // Only even positions are tested as keys. In /id/42 the pid is "42", but
                        // in /x/id/42 "id" sits at index 1 and is skipped.
                        for (i in segments.indices step 2) {
                            if ("id" == segments[i]) {
                                // When "id" is the last segment, pid is null and nothing is
                                // redirected.
                                pid = segments.getOrNull(i + 1)
                                break
                            }
                        }
                    }
                    if (pid != null) {
                        try {
                            handleRedirect(JSONObject().put("redirect", "note/$pid"))
                        } catch (ignored: NumberFormatException) {
                        }
                    }
                }
            }
        }

        // redirect data passed in the intent extras
        if (applinkData != null) {
            val branchData = applinkData.getString("branch_data")
            if (branchData != null) {
                // The extra must be a JSON object string, because the JSONObject constructor
                // throws on anything else.
                handleRedirect(JSONObject(branchData))
            }
        }


        // This runs even after an extra was handled. Its result reaches handleRedirect, where
        // redirectHandled stops a second navigation.
        BranchHelper.Builder(this).apply {
            listener = branchListener
            data = intent.data
        }.start()
    }

    val branchListener = object : BranchClient.ReferralInitListener {
        override fun onReferralInit(referringParams: JSONObject?, error: ReferralError?) {
            AppLog.debug("referralInitListener $error $referringParams")
            handleRedirect(referringParams)
        }
    }

    /**
     * Shared by all three redirect sources for the life of this activity instance.
     */
    var redirectHandled = false

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
