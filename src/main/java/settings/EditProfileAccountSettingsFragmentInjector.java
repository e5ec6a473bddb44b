package settings;

import app.profile.settings.AccountSettingsFragment2;

/**
 * The fragment component's injector for the edit-account screen (AccountSettingsFragment2):
 * FragmentComponentImpl implements injectEditProfileAccountSettingsFragment, and the fragment's
 * Hilt base reaches it through the EditProfileAccountSettingsInjector it casts the component to.
 */
public interface EditProfileAccountSettingsFragmentInjector extends app.profile.settings.EditProfileAccountSettingsInjector {
    void injectEditProfileAccountSettingsFragment(AccountSettingsFragment2 fragment);

    @Override
    default void injectFragment(AccountSettingsFragment2 fragment) {
        injectEditProfileAccountSettingsFragment(fragment);
    }
}
