// Stand-in for the Play services app's presence: play-services-base's GoogleApiAvailability,
// because the Play services app is not on this host. The availability check answers SUCCESS
// (installed, enabled and current); the rest is GoogleApiAvailabilityLight's (the library's), and
// the error dialogs and notifications that the served Play services classes ask of this class for
// a failed connection are built from the library's texts. The build leaves the library's own
// class out (tools/android-res.py).
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ProgressBar;
import androidx.core.app.NotificationCompat;
import androidx.fragment.app.FragmentActivity;
import com.google.android.gms.common.api.GoogleApiActivity;
import com.google.android.gms.common.api.internal.LifecycleFragment;
import com.google.android.gms.common.api.internal.zabw;
import com.google.android.gms.common.api.internal.zabx;
import com.google.android.gms.common.internal.zac;
import com.google.android.gms.common.internal.zag;

public class GoogleApiAvailability extends GoogleApiAvailabilityLight {
    private static final GoogleApiAvailability instance = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return instance;
    }

    @Override
    public int isGooglePlayServicesAvailable(Context context, int minApkVersion) {
        return ConnectionResult.SUCCESS;
    }

    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
        return getErrorDialog(activity, errorCode, requestCode, null);
    }

    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode, DialogInterface.OnCancelListener cancelListener) {
        return zaa(activity, errorCode, zag.zab(activity, getErrorResolutionIntent(activity, errorCode, "d"), requestCode), cancelListener, null);
    }

    public boolean showErrorDialogFragment(Activity activity, int errorCode, int requestCode, DialogInterface.OnCancelListener cancelListener) {
        Dialog dialog = getErrorDialog(activity, errorCode, requestCode, cancelListener);
        if (dialog != null) zad(activity, dialog, "GooglePlayServicesErrorDialog", cancelListener);
        return dialog != null;
    }

    /** The error dialog for a lifecycle-bound API call; its resolution answers to request 2. */
    public final boolean zag(Activity activity, LifecycleFragment fragment, int errorCode, int unused, DialogInterface.OnCancelListener cancelListener) {
        Dialog dialog = zaa(activity, errorCode, zag.zad(fragment, getErrorResolutionIntent(activity, errorCode, "d"), 2), cancelListener, null);
        if (dialog != null) zad(activity, dialog, "GooglePlayServicesErrorDialog", cancelListener);
        return dialog != null;
    }

    /** The error's dialog (none for SUCCESS): message, title and the button that resolves it. */
    final Dialog zaa(Context context, int errorCode, zag resolve, DialogInterface.OnCancelListener cancelListener, DialogInterface.OnClickListener click) {
        if (errorCode == ConnectionResult.SUCCESS) return null;
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(zac.zac(context, errorCode)).setOnCancelListener(cancelListener);
        String button = zac.zab(context, errorCode);
        if (button != null) builder.setPositiveButton(button, resolve != null ? resolve : click);
        return builder.setTitle(zac.zaf(context, errorCode)).create();
    }

    /** The dialog shown while Play services updates. */
    public final Dialog zab(Activity activity, DialogInterface.OnCancelListener cancelListener) {
        ProgressBar progress = new ProgressBar(activity, null, android.R.attr.progressBarStyleLarge);
        progress.setIndeterminate(true);
        Dialog dialog = new AlertDialog.Builder(activity).setView(progress)
                .setMessage(zac.zac(activity, ConnectionResult.SERVICE_UPDATING)).setPositiveButton("", null).create();
        zad(activity, dialog, "GooglePlayServicesUpdatingDialog", cancelListener);
        return dialog;
    }

    /** Waits for Play services to come back from an update: it is current, so the waiter hears at once. */
    public final zabx zac(Context context, zabw waiter) {
        waiter.zaa();
        return null;
    }

    final void zad(Activity activity, Dialog dialog, String tag, DialogInterface.OnCancelListener cancelListener) {
        if (activity instanceof FragmentActivity) {
            SupportErrorDialogFragment.newInstance(dialog, cancelListener).show(((FragmentActivity) activity).getSupportFragmentManager(), tag);
        } else {
            ErrorDialogFragment.newInstance(dialog, cancelListener).show(activity.getFragmentManager(), tag);
        }
    }

    /** After an update began: a notification if Play services still needs the user (here it is current). */
    final void zaf(Context context) {
        int code = isGooglePlayServicesAvailable(context);
        if (isUserResolvableError(code)) showErrorNotification(context, code);
    }

    public void showErrorNotification(Context context, int errorCode) {
        post(context, errorCode, getErrorResolutionPendingIntent(context, errorCode, 0, "n"));
    }

    /** A notification for a failed connection that the user can resolve; false if none. */
    public final boolean zah(Context context, ConnectionResult result, int requestCode) {
        PendingIntent resolution = result.hasResolution() ? result.getResolution() : getErrorResolutionPendingIntent(context, result.getErrorCode(), 0);
        if (resolution == null) return false;
        post(context, result.getErrorCode(), PendingIntent.getActivity(context, 0, GoogleApiActivity.zaa(context, resolution, requestCode, true),
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        return true;
    }

    private void post(Context context, int errorCode, PendingIntent resolution) {
        if (errorCode == ConnectionResult.SERVICE_UPDATING) {
            zaf(context);
            return;
        }
        if (resolution == null) return;
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        String channel = "play-services-errors";
        manager.createNotificationChannel(new NotificationChannel(channel,
                context.getString(com.google.android.gms.base.R.string.common_google_play_services_notification_channel_name), NotificationManager.IMPORTANCE_HIGH));
        manager.notify(errorCode, new NotificationCompat.Builder(context, channel).setSmallIcon(android.R.drawable.stat_sys_warning)
                .setContentTitle(zac.zae(context, errorCode)).setContentText(zac.zad(context, errorCode))
                .setContentIntent(resolution).setAutoCancel(true).build());
    }
}
