package login;

import app.login.coroutines.MissingDataFragment;

/**
 * Injector for MissingDataFragment, implemented by de.tallator.bibflirt.FragmentComponentImpl (which sets the fragment's
 * fields from the shared providers).
 */
public interface MissingDataFragmentInjector extends app.login.LoginOtherFragmentInjector {
    void injectMissingDataFragment(MissingDataFragment target);

    /** MissingDataFragment's Hilt base (app.login.LoginOtherFragmentBase) injects through this. */
    @Override
    default void inject(MissingDataFragment target) {
        injectMissingDataFragment(target);
    }
}
