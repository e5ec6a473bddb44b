/*
 * Entry point through which the activity's component fills the injected members of a
 * LoginOtherActivity.
 */
package app.login;

import de.tallator.bibflirt.ui.login.LoginOtherActivity;

public interface LoginOtherActivityInjector {
    void inject(LoginOtherActivity loginOtherActivity);
}
