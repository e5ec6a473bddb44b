package login;

import de.tallator.bibflirt.ui.login.LoginActivity;

/**
 * Injector for LoginActivity, implemented by de.tallator.bibflirt.ActivityComponentImpl (which sets the activity's
 * fields from the shared providers).
 */
public interface LoginActivityInjector {
    void injectLoginActivity(LoginActivity target);
}
