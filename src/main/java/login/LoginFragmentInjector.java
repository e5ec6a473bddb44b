package login;

import de.tallator.bibflirt.ui.login.LoginFragment;

/**
 * Injector for LoginFragment, implemented by de.tallator.bibflirt.FragmentComponentImpl (which sets the fragment's
 * fields from the shared providers). The fragment's Hilt base casts its component to
 * app.login.LoginFragmentInjector, reached through inject().
 */
public interface LoginFragmentInjector extends app.login.LoginFragmentInjector {
    void injectLoginFragment(LoginFragment target);

    @Override
    default void inject(LoginFragment target) {
        injectLoginFragment(target);
    }
}
