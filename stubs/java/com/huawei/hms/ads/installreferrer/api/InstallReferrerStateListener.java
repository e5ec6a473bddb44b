// Stand-in for the Huawei Ads install-referrer listener interface, because that library is not
// served here and the Branch SDK's Huawei referrer class names it: a JVM verifies that class when
// Branch reads its fields (ART loads it lazily). Only the interface: its InstallReferrerClient stays
// missing, so Branch still finds no Huawei store and skips that referrer, as on a non-Huawei phone.
package com.huawei.hms.ads.installreferrer.api;

public interface InstallReferrerStateListener {
    void onInstallReferrerSetupFinished(int responseCode);

    void onInstallReferrerServiceDisconnected();
}
