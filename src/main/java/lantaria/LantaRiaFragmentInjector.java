package lantaria;

import lantaria.LantaRiaFragment;

/**
 * Injector for LantaRiaFragment, implemented by de.tallator.bibflirt.FragmentComponentImpl (which sets the fragment's
 * fields from the shared providers).
 */
public interface LantaRiaFragmentInjector {
    void injectLantaRiaFragment(LantaRiaFragment target);
}
