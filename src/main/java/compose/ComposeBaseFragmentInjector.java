package compose;

import de.tallator.bibflirt.ui.compose.ComposeBaseFragment;

/**
 * Injector for ComposeBaseFragment, implemented by de.tallator.bibflirt.FragmentComponentImpl (which sets the fragment's
 * fields from the shared providers).
 */
public interface ComposeBaseFragmentInjector {
    void injectComposeBaseFragment(ComposeBaseFragment target);
}
