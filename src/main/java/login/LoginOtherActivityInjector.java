package login;

import de.tallator.bibflirt.ui.login.LoginOtherActivity;

/**
 * Injector for LoginOtherActivity, implemented by de.tallator.bibflirt.ActivityComponentImpl (which sets the activity's
 * fields from the shared providers).
 */
public interface LoginOtherActivityInjector {
    void injectLoginOtherActivity(LoginOtherActivity target);
}
