/*
 * Handles the result of a location settings check for ActivateGpsActivity. Two paths set
 * RESULT_OK, call trackGpsActivation(true) and move to the next activity: a successful result
 * whose location is usable, or a SUCCESS status. A SETTINGS_CHANGE_UNAVAILABLE status calls
 * trackGpsActivation(false) and still moves on. RESOLUTION_REQUIRED opens the system resolution
 * flow, whose outcome returns to the activity under request code 9928. Any other status, or a
 * successful result with no usable location, leaves the screen unchanged.
 */
package app.main.background;

import android.content.IntentSender;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import de.tallator.bibflirt.ui.main.ActivateGpsActivity;

import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;

import logging.AppLog;

public final class GpsSettingsCallback implements OnCompleteListener<LocationSettingsResponse> {
    public final ActivateGpsActivity activity;

    public GpsSettingsCallback(ActivateGpsActivity activateGpsActivity) {
        this.activity = activateGpsActivity;
    }

    @Override
    public final void onComplete(Task<LocationSettingsResponse> task) {
        ActivateGpsActivity activateGpsActivity = this.activity;
        int i = ActivateGpsActivity.DEFAULT_VALUE;
        Intrinsics.checkNotNullParameter(activateGpsActivity, "this$0");
        Intrinsics.checkNotNullParameter(task, "task");
        Object[] copyOf = Arrays.copyOf(new Object[0], 0);
        AppLog.LogPrinter logPrinter = AppLog.printer;
        logPrinter.log("completed", copyOf);
        try {
            // getResult(ApiException.class) throws the task's failure here when it is an
            // ApiException, so failed checks are sorted by status code in the catch block.
            LocationSettingsResponse locationSettingsResponse = task.getResult(ApiException.class);
            Intrinsics.checkNotNull(locationSettingsResponse);
            LocationSettingsStates locationSettingsStates = locationSettingsResponse.getLocationSettingsStates();
            logPrinter.log("completed " + (locationSettingsStates != null ? Boolean.valueOf(locationSettingsStates.isLocationUsable()) : null), Arrays.copyOf(new Object[0], 0));
            if (locationSettingsStates != null && locationSettingsStates.isLocationUsable()) {
                // -1 is Activity.RESULT_OK.
                activateGpsActivity.setResult(-1);
                activateGpsActivity.trackGpsActivation(true);
                activateGpsActivity.startNextActivity();
            }
        } catch (ApiException e) {
            int statusCode = e.getStatusCode();
            // Codes checked: 0 handled as SUCCESS, 6 as RESOLUTION_REQUIRED, 8502 as
            // SETTINGS_CHANGE_UNAVAILABLE, matching the logged names.
            if (statusCode != 0) {
                if (statusCode != 6) {
                    if (statusCode == 8502) {
                        Object[] copyOf2 = Arrays.copyOf(new Object[0], 0);
                        AppLog.LogPrinter logPrinter2 = AppLog.printer;
                        logPrinter2.log("LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE", copyOf2);
                        activateGpsActivity.trackGpsActivation(false);
                        activateGpsActivity.startNextActivity();
                        return;
                    }
                    return;
                }
                // Only a ResolvableApiException can start a resolution; a failed cast or a send
                // failure is caught and nothing further happens, so the user stays on this screen.
                try {
                    Object[] copyOf3 = Arrays.copyOf(new Object[0], 0);
                    logPrinter = AppLog.printer;
                    logPrinter.log("LocationSettingsStatusCodes.RESOLUTION_REQUIRED", copyOf3);
                    ((ResolvableApiException) e).startResolutionForResult(activateGpsActivity, 9928);
                } catch (IntentSender.SendIntentException | ClassCastException e2) {
                }
            } else {
                Object[] copyOf4 = Arrays.copyOf(new Object[0], 0);
                AppLog.printer.log("LocationSettingsStatusCodes.SUCCESS", copyOf4);
                activateGpsActivity.setResult(-1);
                activateGpsActivity.trackGpsActivation(true);
                activateGpsActivity.startNextActivity();
            }
        }
    }
}
