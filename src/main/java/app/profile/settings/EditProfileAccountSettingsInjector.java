package app.profile.settings;

/**
 * Entry point that the edit profile account settings base casts its component to.
 */
public interface EditProfileAccountSettingsInjector {
  void injectFragment(AccountSettingsFragment2 fragment);
}
