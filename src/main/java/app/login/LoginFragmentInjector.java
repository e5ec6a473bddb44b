/*
 * Entry point through which the fragment's component fills the injected members of a
 * LoginFragment.
 */
package app.login;

import de.tallator.bibflirt.ui.login.LoginFragment;

public interface LoginFragmentInjector {
    void inject(LoginFragment loginFragment);
}
