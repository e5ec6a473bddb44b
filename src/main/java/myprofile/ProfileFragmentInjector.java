package myprofile;

import de.tallator.bibflirt.ui.profile.my.ProfileFragment;

/**
 * Injector for ProfileFragment, implemented by de.tallator.bibflirt.FragmentComponentImpl (which sets the fragment's
 * fields from the shared providers).
 */
public interface ProfileFragmentInjector {
    void injectProfileFragment(ProfileFragment target);
}
