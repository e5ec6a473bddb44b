/*
 * Failure callback for a Play Services task tied to a PhoneLoginActivity. It logs a "code_wrong"
 * analytics event carrying the exception message, then writes the exception to the app log with no
 * tag. Unlike the sign-in failure listener, it shows no dialog and posts no event.
 */
package app.listeners2;

import com.google.android.gms.tasks.OnFailureListener;

import app.analytics2.Analytics;
import app.analytics2.EventTracker;

import de.tallator.bibflirt.ui.login.phone.PhoneLoginActivity;

import logging.AppLog;

import kotlin.Pair;

import kotlin.jvm.internal.Intrinsics;

public final class PhoneLoginErrorListener implements OnFailureListener {

    public final PhoneLoginActivity activity;

    public PhoneLoginErrorListener(PhoneLoginActivity phoneLoginActivity) {
        this.activity = phoneLoginActivity;
    }

    @Override
    public final void onFailure(Exception th) {
        final PhoneLoginActivity this_ = this.activity;
        Intrinsics.checkNotNullParameter(this_, "this$0");
        Intrinsics.checkNotNullParameter(th, "e");
        final EventTracker[] analytics = Analytics.INSTANCE.getTrackers();
        // getMessage may be null, and that value goes into the "message" pair as is.
        final Pair<String, String> pair = new Pair("message", th.getMessage());
        final Pair[] elements = {pair};

        Analytics.INSTANCE.logEvent(this_, "code_wrong", elements);

        AppLog.tree.error(null, th, new Object[0]);
    }

}
