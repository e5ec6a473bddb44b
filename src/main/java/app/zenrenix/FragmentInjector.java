/*
 * Declares the hook through which HiltSecondaryFragment injects itself as a MenuFragment.
 */
package app.zenrenix;

public interface FragmentInjector {

    void inject(MenuFragment menuFragment);
}
