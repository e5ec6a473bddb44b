package app.analytics

import android.content.Context
import android.os.Bundle
import io.branch.referral.Branch
import io.branch.referral.util.BRANCH_STANDARD_EVENT
import io.branch.referral.util.BranchEvent
import io.branch.referral.util.CurrencyType

/** The Branch leg of AnalyticsDispatcher: events go to Branch with their parameters as custom data. */
object BranchEventLogger : EventLogger {

    /** Branch keeps no user properties; only events and the identity reach it. */
    override fun setUserProperty(name: String, value: String?) = Unit

    override fun setUserID(id: String?) {
        if (id != null) Branch.getInstance()?.setIdentity(id)
    }

    override fun logEvent(context: Context, name: String, bundle: Bundle?) {
        val event = BranchEvent(name)
        bundle?.keySet()?.forEach { key -> event.addCustomDataProperty(key, bundle.get(key)?.toString()) }
        event.logEvent(context)
    }

    override fun logValueEvent(context: Context, value: Double, params: Bundle) {
        val event = BranchEvent(BRANCH_STANDARD_EVENT.PURCHASE).setRevenue(value).setCurrency(CurrencyType.EUR)
        params.keySet().forEach { key -> event.addCustomDataProperty(key, params.get(key)?.toString()) }
        event.logEvent(context)
    }
}
