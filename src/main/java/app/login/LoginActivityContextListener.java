/*
 * Injects the activity's dependencies once, when the activity reports that its context is
 * available.
 */
package app.login;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import de.tallator.bibflirt.ui.login.LoginActivity;

public class LoginActivityContextListener implements OnContextAvailableListener {
    public final LoginActivityBase activity;

    public LoginActivityContextListener(LoginActivityBase activity) {
        this.activity = activity;
    }

    @Override
    public void onContextAvailable(Context context) {
        LoginActivityBase activity = this.activity;
        // The flag is set before injecting, so later context callbacks skip this step. The
        // activity must be a LoginActivity and its component a LoginActivityInjector, or the casts
        // throw.
        if (!activity.injected) {
            activity.injected = true;
            ((LoginActivityInjector) activity.generatedComponent()).inject((LoginActivity) activity);
        }
    }
}
