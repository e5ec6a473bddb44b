/*
 * Declares the hook through which HiltMainActivity injects itself as MainActivity.
 */
package app.zenrenix;

import de.tallator.bibflirt.ui.main.MainActivity;

public interface MainActivityInjector {

    void inject(MainActivity mainActivity);
}
