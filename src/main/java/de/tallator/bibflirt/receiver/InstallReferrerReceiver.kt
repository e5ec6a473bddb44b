/*
 * Forwards every received broadcast, unchanged, to a fresh CampaignTrackingReceiver from Google
 * Analytics, which does the actual handling.
 */
package de.tallator.bibflirt.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.google.android.gms.analytics.CampaignTrackingReceiver

class InstallReferrerReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        CampaignTrackingReceiver().onReceive(context, intent)
    }
}
