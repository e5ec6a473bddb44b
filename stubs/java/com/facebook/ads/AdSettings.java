// Stand-in for Facebook Audience Network (audience-network-sdk), because the served SDK loads an
// embedded dex at initialise/loadAd that cannot run here, and its ads come from a Facebook ad
// service. No ad ever loads: loadAd reports "No fill" to the listener on the main looper.
package com.facebook.ads;

public class AdSettings {
    private static IntegrationErrorMode integrationErrorMode;

    public enum IntegrationErrorMode {
        INTEGRATION_ERROR_CRASH_DEBUG_MODE
    }

    public static synchronized void setIntegrationErrorMode(IntegrationErrorMode mode) {
        integrationErrorMode = mode;
    }
}
