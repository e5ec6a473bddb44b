package compose;

import de.tallator.bibflirt.ui.compose.ComposeSocializeFragment;

/**
 * Injector for ComposeSocializeFragment, implemented by de.tallator.bibflirt.FragmentComponentImpl (which sets the fragment's
 * fields from the shared providers).
 */
public interface ComposeSocializeFragmentInjector {
    void injectComposeSocializeFragment(ComposeSocializeFragment target);
}
