/*
 * Entry point through which the fragment's component fills the injected members of a
 * MissingDataFragment.
 */
package app.login;

import app.login.coroutines.MissingDataFragment;

public interface LoginOtherFragmentInjector {
    void inject(MissingDataFragment loginOtherFragment);
}
