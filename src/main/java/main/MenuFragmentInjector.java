package main;

import de.tallator.bibflirt.ui.main.MenuFragment;

/**
 * Injector for MenuFragment, implemented by de.tallator.bibflirt.FragmentComponentImpl (which sets the fragment's
 * fields from the shared providers).
 */
public interface MenuFragmentInjector {
    void injectMenuFragment(MenuFragment target);
}
