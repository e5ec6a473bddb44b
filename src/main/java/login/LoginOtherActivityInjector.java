package login;

import de.tallator.bibflirt.ui.login.LoginOtherActivity;

/**
 * Injector for LoginOtherActivity, implemented by de.tallator.bibflirt.ActivityComponentImpl (which sets the activity's
 * fields from the shared providers).
 */
public interface LoginOtherActivityInjector extends app.login.LoginOtherActivityInjector {
    void injectLoginOtherActivity(LoginOtherActivity target);

    /** LoginOtherActivity's Hilt base (app.login.LoginOtherActivityBase) injects through this. */
    @Override
    default void inject(LoginOtherActivity target) {
        injectLoginOtherActivity(target);
    }
}
