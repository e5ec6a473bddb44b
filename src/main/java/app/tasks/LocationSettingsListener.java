/*
 * Completion listener whose job is chosen by signum. With 0, the captured object is a
 * ScheduledFuture and is cancelled. Otherwise the captured object is an ActivateGpsActivity and
 * the finished location-settings task is inspected. If location is usable, it reports GPS on and
 * moves to the next activity. A resolvable failure opens the system resolution dialog, and an
 * unfixable one reports GPS off and moves on.
 */
package app.tasks;

import android.content.IntentSender;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import de.tallator.bibflirt.ui.main.ActivateGpsActivity;

import java.util.concurrent.ScheduledFuture;
import timber.log.Timber;

public final class LocationSettingsListener implements OnCompleteListener {
    public final int signum;
    /**
     * Holds a ScheduledFuture when signum is 0 and an ActivateGpsActivity otherwise; a mismatch
     * makes the cast in onComplete throw ClassCastException.
     */
    public final Object captured;

    public LocationSettingsListener(Object captured, int signum) {
        this.signum = signum;
        this.captured = captured;
    }

    @Override
    public final void onComplete(Task task) {
        // 0: cancels the captured future; otherwise evaluates the GPS settings check for the activity
        switch (signum) {
            case 0:
                ScheduledFuture<?> unlock = (ScheduledFuture<?>) captured;
                // Passing false leaves an already running task uninterrupted and only stops it if
                // it has not started.
                unlock.cancel(false);
                break;
            default:
                ActivateGpsActivity this$0 = (ActivateGpsActivity) captured;
                Timber.d("completed", new Object[0]);
                try {
                    // getResult rethrows a task failure of type ApiException, so settings failures
                    // land in the catch block below.
                    LocationSettingsResponse response = (LocationSettingsResponse) task.getResult(ApiException.class);
                    com.google.android.gms.location.LocationSettingsStates states = response.getLocationSettingsStates();
                    Timber.d("completed " + String.valueOf(states != null ? states.isLocationUsable() : null), new Object[0]);
                    // When states is null or location is unusable, nothing is done here: no result
                    // is set and the activity stays open.
                    if (states != null && states.isLocationUsable()) {
                        // -1 equals Activity.RESULT_OK.
                        this$0.setResult(-1);
                        this$0.reportGpsStatus(true);
                        this$0.startNextActivity();
                    }
                } catch (ApiException exception) {
                    // Status codes other than the three handled cases leave the activity
                    // unchanged.
                    switch (exception.getStatusCode()) {
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            try {
                                Timber.d("LocationSettingsStatusCodes.RESOLUTION_REQUIRED", new Object[0]);
                                // Show the dialog by calling startResolutionForResult().
                                com.google.android.gms.common.api.ResolvableApiException resolvable = (com.google.android.gms.common.api.ResolvableApiException) exception;
                                // The activity gets request code 9928 back in onActivityResult
                                // when the dialog closes.
                                resolvable.startResolutionForResult(this$0, 9928);
                            } catch (IntentSender.SendIntentException | ClassCastException th) {
                                // Ignore the error.
                            }
                            break;
                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                            Timber.d("LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE", new Object[0]);
                            // Location settings are not satisfied. However, we have no way to fix the
                            // settings so we won't show the dialog.
                            this$0.reportGpsStatus(false);
                            this$0.startNextActivity();
                            break;
                        case LocationSettingsStatusCodes.SUCCESS:
                            Timber.d("LocationSettingsStatusCodes.SUCCESS", new Object[0]);
                            this$0.setResult(-1);
                            this$0.reportGpsStatus(true);
                            this$0.startNextActivity();
                            break;
                    }
                }
                break;
        }
    }
}
