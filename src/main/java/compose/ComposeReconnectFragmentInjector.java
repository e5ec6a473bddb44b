package compose;

import de.tallator.bibflirt.ui.compose.ComposeReconnectFragment;

/**
 * Injector for ComposeReconnectFragment, implemented by de.tallator.bibflirt.FragmentComponentImpl (which sets the fragment's
 * fields from the shared providers).
 */
public interface ComposeReconnectFragmentInjector {
    void injectComposeReconnectFragment(ComposeReconnectFragment target);
}
