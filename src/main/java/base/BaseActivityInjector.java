package base;

import app.base.BaseActivity;

/**
 * Injector for BaseActivity, implemented by de.tallator.bibflirt.ActivityComponentImpl (which sets the activity's
 * fields from the shared providers).
 */
public interface BaseActivityInjector {
    void injectBaseActivity(BaseActivity target);
}
