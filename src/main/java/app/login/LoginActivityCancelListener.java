/*
 * Closes the login activity when the dialog it is attached to is cancelled, for example by the
 * back button or a tap outside.
 */
package app.login;

import android.content.DialogInterface;

import de.tallator.bibflirt.ui.login.LoginActivity;

public final class LoginActivityCancelListener implements DialogInterface.OnCancelListener {
    public final LoginActivity activity;

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.finish();
    }

    public LoginActivityCancelListener(LoginActivity activity) {
        this.activity = activity;
    }
}
