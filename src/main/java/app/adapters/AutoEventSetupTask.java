/*
 * Runnable that, when advertiser ID collection is enabled and the app settings fetched for the
 * current application ID pass their h check, queries the Graph "app" node for the
 * auto_event_setup_enabled field using the device's advertiser ID. It stores the answer in
 * UserSettingsStore.autoEventSetup, stamped with the timestamp given at construction. It then
 * resets UserSettingsStore.fetchingAutoEventSetup to false, unless the FensaTix crash guard
 * returned early or a throw was handed to FensaTix.
 */
package app.adapters;

import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;

import app.fensatix.FensaTix;

import org.json.JSONObject;

public final class AutoEventSetupTask implements Runnable {
    /**
     * Written as the setting's lastUpdated value, so it records when the task was created, not
     * when the response arrived.
     */
    public final long timestamp;

    public AutoEventSetupTask(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public final void run() {
        long timestamp = this.timestamp;
        // While FensaTix flags UserSettingsStore as crashing, this returns at once and leaves
        // fetchingAutoEventSetup unchanged.
        if (FensaTix.isCrashing(UserSettingsStore.class)) {
            return;
        }
        try {
            if (UserSettingsStore.advertiserIdCollection.isEnabled()) {
                com.facebook.internal.q_2 settingsManager = com.facebook.internal.q_2.a;
                FacebookSdk facebookSdk = FacebookSdk.INSTANCE;
                com.facebook.internal.p_2 appSettings = com.facebook.internal.q_2.f(FacebookSdk.getApplicationId(), false);
                if (appSettings != null && appSettings.h) {
                    com.facebook.internal.a_2 identifiers = com.facebook.internal.a_2.a_3.b(FacebookSdk.getApplicationContext());
                    String advertiserId = null;
                    if (!(identifiers == null || identifiers.a() == null)) {
                        advertiserId = identifiers.a();
                    }
                    // With no advertiser ID nothing is requested, and the stored setting keeps its
                    // previous value.
                    if (advertiserId != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("advertiser_id", advertiserId);
                        bundle.putString("fields", "auto_event_setup_enabled");
                        GraphRequest request = GraphRequest.k.h(null, "app", null);
                        request.m(bundle);
                        JSONObject response = request.c().d;
                        if (response != null) {
                            UserSettingsStore.Setting setting = UserSettingsStore.autoEventSetup;
                            // A response that lacks the field stores false.
                            setting.value = response.optBoolean("auto_event_setup_enabled", false);
                            setting.lastUpdated = timestamp;
                            UserSettingsStore.INSTANCE.writeSetting(setting);
                        }
                    }
                }
            }
            // Reached on every path that does not throw, including when collection is disabled or
            // no ID is found.
            UserSettingsStore.fetchingAutoEventSetup.set(false);
        } catch (Throwable throwable) {
            FensaTix.handleThrowable(throwable, UserSettingsStore.class);
        }
    }
}
