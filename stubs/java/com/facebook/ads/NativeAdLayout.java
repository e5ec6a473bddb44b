// Stand-in for Facebook Audience Network (audience-network-sdk), because the served SDK loads an
// embedded dex at initialise/loadAd that cannot run here, and its ads come from a Facebook ad
// service. No ad ever loads: loadAd reports "No fill" to the listener on the main looper.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The container a loaded native ad's views would go in. */
public class NativeAdLayout extends FrameLayout {
    public NativeAdLayout(Context context) {
        super(context);
    }

    public NativeAdLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NativeAdLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
