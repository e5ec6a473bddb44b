// Stand-in for Facebook Audience Network (audience-network-sdk), because the served SDK loads an
// embedded dex at initialise/loadAd that cannot run here, and its ads come from a Facebook ad
// service. No ad ever loads: loadAd reports "No fill" to the listener on the main looper.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class NativeAd extends NativeAdBase {
    public NativeAd(Context context, String placementId) {
        super(context, placementId);
    }

    /** An ad that is not loaded can't be shown; here no ad ever is. */
    public void registerViewForInteraction(View view, MediaView mediaView, MediaView adIconView) {
        throw new IllegalStateException("Native ad is not loaded");
    }
}
