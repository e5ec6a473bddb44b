/*
 * Component contract that injects dependencies into an AccountSettingsFragment.
 */
package settings.account;

public interface ProfileFragmentInjector{
  void inject(AccountSettingsFragment owner);

}
