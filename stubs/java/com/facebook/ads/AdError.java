// Stand-in for Facebook Audience Network (audience-network-sdk), because the served SDK loads an
// embedded dex at initialise/loadAd that cannot run here, and its ads come from a Facebook ad
// service. No ad ever loads: loadAd reports "No fill" to the listener on the main looper.
package com.facebook.ads;

public class AdError {
    public static final int NO_FILL_ERROR_CODE = 1001;

    private final int errorCode;
    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
