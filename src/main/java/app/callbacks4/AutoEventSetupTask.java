/*
 * Refreshes the stored auto-event-setup flag from a Graph API request. When no crash is recorded
 * for AutoEventSetup and its feature gate is on, it loads the app settings for the current
 * application id. If those exist with h set and an advertiser id is available, it requests the
 * app's auto_event_setup_enabled field. A non-null JSON result is written into the shared
 * AutoEventSetup.settings with this task's timestamp and persisted. After that checkInProgress is
 * cleared, and any Throwable goes to FensaTix.recordCrash instead.
 */
package app.callbacks4;

import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;

import org.json.JSONObject;

import fensatix.FensaTix;

public final class AutoEventSetupTask implements Runnable {
   /**
    * Stored as lastUpdated when a result arrives, so it is the time given at construction, not the
    * time the request finished.
    */
   public final long timestamp;

   public AutoEventSetupTask(long timestamp) {
      this.timestamp = timestamp;
   }

   @Override
   public final void run() {
      long timestamp = this.timestamp;
      // Skipped entirely once FensaTix has recorded a crash for AutoEventSetup.
      if (!FensaTix.isCrashed(AutoEventSetup.class)) {
         try {
            if (AutoEventSetup.featureGate.isEnabled()) {
               com.facebook.internal.s_2 settingsManager = com.facebook.internal.s_2.a;
               com.facebook.internal.q_2 appSettings = com.facebook.internal.s_2.f(FacebookSdk.getApplicationId(), false);
               boolean disabled = false;
               if (appSettings != null && appSettings.h) {
                  Context context = FacebookSdk.getApplicationContext();
                  com.facebook.internal.a_2 identifiersHolder = com.facebook.internal.a_2.f;
                  com.facebook.internal.a_2 identifiers = com.facebook.internal.a_2.a_3.a(context);
                  String advertiserId;
                  // A null identifiers object or a null id leaves advertiserId null, which skips
                  // the request and leaves the stored settings untouched.
                  if (identifiers != null && identifiers.a() != null) {
                     advertiserId = identifiers.a();
                  } else {
                     advertiserId = null;
                  }
                  if (advertiserId != null) {
                     Bundle parameters = new Bundle();
                     parameters.putString("advertiser_id", advertiserId);
                     parameters.putString("fields", "auto_event_setup_enabled");
                     String requestTag = GraphRequest.k;
                     GraphRequest request = GraphRequest.c_2.g(null, "app", null);
                     request.d = parameters;
                     JSONObject result = request.c().d;
                     if (result != null) {
                        AutoEventSetup.Settings settings = AutoEventSetup.settings;
                        // Starts from false, so a missing or non-true auto_event_setup_enabled
                        // value stores false.
                        boolean enabled = disabled;
                        if (result.optBoolean("auto_event_setup_enabled", false)) {
                           enabled = true;
                        }

                        settings.enabled = enabled;
                        settings.lastUpdated = timestamp;
                        AutoEventSetup.store.persist(settings);
                     }
                  }
               }
            }

            // Reached on every path that does not throw, including when the gate, the settings or
            // the advertiser id cause the request to be skipped.
            AutoEventSetup.checkInProgress.set(false);
         } catch (Throwable e) {
            FensaTix.recordCrash(AutoEventSetup.class, e);
         }
      }

   }
}
