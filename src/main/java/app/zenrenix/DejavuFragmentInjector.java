/*
 * Declares the hook through which HiltDejavuFragment injects itself as a DejavuFragment.
 */
package app.zenrenix;

import de.tallator.bibflirt.ui.main.DejavuFragment;

public interface DejavuFragmentInjector {

    void inject(DejavuFragment dejavuFragment);
}
