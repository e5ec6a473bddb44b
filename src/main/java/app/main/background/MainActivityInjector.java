/*
 * HiltMainActivity casts its generated component to this to inject a MainActivity.
 */
package app.main.background;

import de.tallator.bibflirt.ui.main.MainActivity;

public interface MainActivityInjector {
    void inject(MainActivity mainActivity);
}
