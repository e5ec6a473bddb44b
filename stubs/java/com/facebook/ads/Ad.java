// Stand-in for Facebook Audience Network (audience-network-sdk), because the served SDK loads an
// embedded dex at initialise/loadAd that cannot run here, and its ads come from a Facebook ad
// service. No ad ever loads: loadAd reports "No fill" to the listener on the main looper.
package com.facebook.ads;

public interface Ad {
    String getPlacementId();

    void destroy();
}
