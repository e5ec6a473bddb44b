package otherprofile;

import de.tallator.bibflirt.ui.profile.other.OtherProfileFragment;

/**
 * Injector for OtherProfileFragment, implemented by de.tallator.bibflirt.FragmentComponentImpl (which sets the fragment's
 * fields from the shared providers).
 */
public interface OtherProfileFragmentInjector {
    void injectOtherProfileFragment(OtherProfileFragment target);
}
