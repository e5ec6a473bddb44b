// Stand-in for the listener type of Huawei's install-referrer library, which this device (like most)
// lacks. Branch's StoreReferrerHuaweiAppGallery names it; ART verifies that class without loading
// it, HotSpot's verifier loads it. The library's client stays absent, so Branch skips the Huawei
// store as it does on a device without it.
package com.huawei.hms.ads.installreferrer.api;

public interface InstallReferrerStateListener {
    void onInstallReferrerSetupFinished(int responseCode);

    void onInstallReferrerServiceDisconnected();
}
