// Stand-in for play-services-analytics-impl's GoogleAnalytics, because that library is not served
// here. It keeps the settings the app makes and sends nothing.
package com.google.android.gms.analytics;

import android.app.Application;
import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private boolean appOptOut;
    private boolean dryRun;
    private Application autoActivityReports;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public void setAppOptOut(boolean optOut) {
        appOptOut = optOut;
    }

    public void setDryRun(boolean dryRun) {
        this.dryRun = dryRun;
    }

    /** Remembers the application whose activities would be reported; nothing is reported here. */
    public void enableAutoActivityReports(Application application) {
        autoActivityReports = application;
    }

    /** A tracker for the XML config resource; it records its settings and sends nothing. */
    public Tracker newTracker(int configResId) {
        return new Tracker(configResId);
    }
}
