/*
 * Failure callback for the credential sign-in task of a PhoneLoginActivity. It logs a "code_wrong"
 * analytics event with the exception message and writes the error to the app log under a sign-in
 * failure tag. It then shows an error dialog whose code depends on the exception type. Last, it
 * posts the shared AuthResultEvent on the default EventBus so that subscribers learn the attempt
 * has ended, whatever the failure was.
 */
package app.listeners2;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.firebase.FirebaseTooManyRequestsException;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;

import app.analytics2.Analytics;
import app.analytics2.EventTracker;

import app.event.AuthResultEvent;

import de.tallator.bibflirt.ui.login.phone.PhoneLoginActivity;

import logging.AppLog;

import org.greenrobot.eventbus.EventBus;

import kotlin.Pair;

import kotlin.jvm.internal.Intrinsics;

public final class PhoneLoginFailureListener implements OnFailureListener {

    public final PhoneLoginActivity activity;

    public PhoneLoginFailureListener(PhoneLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onFailure(Exception e) {

        final PhoneLoginActivity this_ = activity;
        final Object i = PhoneLoginActivity.Companion;
        Intrinsics.checkNotNullParameter(this_, "this$0");
        Intrinsics.checkNotNullParameter(e, "e");

        final EventTracker[] analytics = Analytics.INSTANCE.getTrackers();
        final Pair[] elements = new Pair[1];

        elements[0] = new Pair("message", e.getMessage());

        Analytics.INSTANCE.logEvent(this_, "code_wrong", elements);

        AppLog.tree.error("signInWithCredential:failure", e, new Object[0]);

        // Invalid credentials map to code 1004, too many requests to 1001, and every other
        // exception to 1005. Each dialog gets false as its third argument.
        if (e instanceof FirebaseAuthInvalidCredentialsException) {

            this_.showErrorDialog(e, 1004, false);

        } else if (e instanceof FirebaseTooManyRequestsException) {

            this_.showErrorDialog(e, 1001, false);

        } else {

            this_.showErrorDialog(e, 1005, false);

        }

        // Posting happens after the dialog call, so the event follows the error display.
        final EventBus bus3 = EventBus.getDefault();
        final AuthResultEvent authResultEvent = AuthResultEvent.INSTANCE;
        bus3.post(authResultEvent);

    }

}
