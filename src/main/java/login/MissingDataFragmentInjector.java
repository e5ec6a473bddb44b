package login;

import app.login.coroutines.MissingDataFragment;

/**
 * Injector for MissingDataFragment, implemented by de.tallator.bibflirt.FragmentComponentImpl (which sets the fragment's
 * fields from the shared providers).
 */
public interface MissingDataFragmentInjector {
    void injectMissingDataFragment(MissingDataFragment target);
}
