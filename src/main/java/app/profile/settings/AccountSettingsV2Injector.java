/*
 * Entry point that the account settings v2 base casts its component to for injection.
 */
package app.profile.settings;

public interface AccountSettingsV2Injector {
  void injectFragment(AccountSettingsFragment fragment);
}
