/*
 * Entry point through which the activity's component fills the injected members of a
 * LoginActivity.
 */
package app.login;

import de.tallator.bibflirt.ui.login.LoginActivity;

public interface LoginActivityInjector {
    void inject(LoginActivity loginActivity);
}
