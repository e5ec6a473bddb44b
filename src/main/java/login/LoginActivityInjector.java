package login;

import de.tallator.bibflirt.ui.login.LoginActivity;

/**
 * Injector for LoginActivity, implemented by de.tallator.bibflirt.ActivityComponentImpl (which sets the activity's
 * fields from the shared providers).
 */
public interface LoginActivityInjector extends app.login.LoginActivityInjector {
    void injectLoginActivity(LoginActivity target);

    /** LoginActivity's Hilt base (app.login.LoginActivityBase) injects through this. */
    @Override
    default void inject(LoginActivity target) {
        injectLoginActivity(target);
    }
}
