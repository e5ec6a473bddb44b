// Stand-in for Facebook Audience Network (audience-network-sdk), because the served SDK loads an
// embedded dex at initialise/loadAd that cannot run here, and its ads come from a Facebook ad
// service. No ad ever loads: loadAd reports "No fill" to the listener on the main looper.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

/** Where the AdChoices icon of a loaded ad would show; empty, as no ad loads. */
public class AdOptionsView extends FrameLayout {
    public AdOptionsView(Context context, NativeAdBase nativeAd, NativeAdLayout nativeAdLayout) {
        super(context);
    }
}
