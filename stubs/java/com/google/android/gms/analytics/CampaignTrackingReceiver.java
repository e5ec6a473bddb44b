// Stand-in for play-services-analytics-impl's CampaignTrackingReceiver, because that library is
// not served here. The library hands the INSTALL_REFERRER broadcast to the Analytics service;
// there is no such service here, so the broadcast is received and dropped.
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CampaignTrackingReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
