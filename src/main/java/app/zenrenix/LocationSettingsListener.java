/*
 * Handles the result of a location settings check for MainActivity. A successful response with
 * usable location reports GPS as on. A response that is null or not usable reports nothing. A
 * failure either starts the system resolution flow or reports GPS as off.
 */
package app.zenrenix;

import android.content.IntentSender;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import de.tallator.bibflirt.ui.main.MainActivity;

import logging.Logger;

public final class LocationSettingsListener implements OnCompleteListener {
    public final MainActivity this$0;

    public LocationSettingsListener(MainActivity mainActivity) {
        this.this$0 = mainActivity;
    }

    @Override
    public final void onComplete(Task task) {
        LocationSettingsStates locationSettingsStates;
        MainActivity this_run = this.this$0;
        try {
            // getResult rethrows a failure as ApiException, which sends control to the status-code
            // handling below.
            LocationSettingsResponse locationSettingsResponse = (LocationSettingsResponse) ((Task<?>) task).getResult(ApiException.class);
            boolean usable = false;
            if (locationSettingsResponse != null && (locationSettingsStates = locationSettingsResponse.getLocationSettingsStates()) != null && locationSettingsStates.isLocationUsable()) {
                usable = true;
            }
            if (usable) {
                this_run.reportGpsState(true);
            }
        } catch (ApiException e) {
            int statusCode = e.getStatusCode();
            // 6: the user can resolve the settings, 8502: location settings are unavailable
            if (statusCode == 6) {
                try {
                    ((ResolvableApiException) e).startResolutionForResult(this_run, 34824);
                    return;
                } catch (IntentSender.SendIntentException | ClassCastException unused) {
                }
            } else if (statusCode == 8502) {
                Logger.instance.log("gps unavailable", new Object[0]);
                this_run.reportGpsState(false);
                return;
            }
            // Any ApiException not settled above ends with the GPS state reported as off.
            this_run.reportGpsState(false);
        }
    }
}
