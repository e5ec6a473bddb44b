/*
 * Component contract that injects dependencies into a SettingsFragment instance.
 */
package settings.account;

import de.tallator.bibflirt.ui.settings.SettingsFragment;

public interface SettingsFragmentInjector {
	void inject(SettingsFragment fragment);
}
