/*
 * Injection entry point. injectFragment forwards to injectSettingsFragment, which gives the base
 * class a shared method name to call.
 */
package app.profile.settings;

import de.tallator.bibflirt.ui.settings.SettingsFragment;

public interface SettingsFragmentInjector {
  void injectSettingsFragment(SettingsFragment fragment);

  default void injectFragment(SettingsFragment fragment) {
    injectSettingsFragment(fragment);
  }
}
