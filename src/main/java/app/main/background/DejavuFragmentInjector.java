/*
 * HiltDejavuFragment casts its generated component to this to inject a DejavuFragment.
 */
package app.main.background;

import de.tallator.bibflirt.ui.main.DejavuFragment;

public interface DejavuFragmentInjector {
    void inject(DejavuFragment dejavuFragment);
}
