// Stand-in for play-services-analytics-impl's Tracker, because that library is not served here.
// It keeps its settings and sends nothing.
package com.google.android.gms.analytics;

public class Tracker {
    private final int configResId;
    private boolean advertisingIdCollection;
    private boolean autoActivityTracking;

    Tracker(int configResId) {
        this.configResId = configResId;
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        advertisingIdCollection = enabled;
    }

    public void enableAutoActivityTracking(boolean enabled) {
        autoActivityTracking = enabled;
    }
}
