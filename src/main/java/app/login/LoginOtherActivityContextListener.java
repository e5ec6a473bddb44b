/*
 * Injects the second login activity's dependencies once, when the activity reports that its
 * context is available.
 */
package app.login;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import de.tallator.bibflirt.ui.login.LoginOtherActivity;

public class LoginOtherActivityContextListener implements OnContextAvailableListener {
    public final LoginOtherActivityBase activity;

    public LoginOtherActivityContextListener(LoginOtherActivityBase activity) {
        this.activity = activity;
    }

    @Override
    public void onContextAvailable(Context context) {
        LoginOtherActivityBase activity = this.activity;
        // The flag is set before injecting, so later context callbacks skip this step. The
        // activity must be a LoginOtherActivity and its component a LoginOtherActivityInjector, or
        // the casts throw.
        if (!activity.injected) {
            activity.injected = true;
            ((LoginOtherActivityInjector) activity.generatedComponent()).inject((LoginOtherActivity) activity);
        }
    }
}
