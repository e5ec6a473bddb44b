package settings;

import app.profile.settings.AccountSettingsFragment;

/**
 * The fragment component's injector for AccountSettingsFragment's fragment: FragmentComponentImpl implements
 * injectAccountSettingsFragment, and the fragment's Hilt base reaches it through the app.profile.settings.AccountSettingsV2Injector it casts the component to.
 */
public interface AccountSettingsFragmentInjector extends app.profile.settings.AccountSettingsV2Injector {
    void injectAccountSettingsFragment(AccountSettingsFragment fragment);

    @Override
    default void injectFragment(AccountSettingsFragment fragment) {
        injectAccountSettingsFragment(fragment);
    }
}
