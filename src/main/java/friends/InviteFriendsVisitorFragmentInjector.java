package friends;

import de.tallator.bibflirt.ui.friends.InviteFriendsVisitorFragment;

/**
 * Injector for InviteFriendsVisitorFragment, implemented by de.tallator.bibflirt.FragmentComponentImpl (which sets the fragment's
 * fields from the shared providers).
 */
public interface InviteFriendsVisitorFragmentInjector {
    void injectInviteFriendsVisitorFragment(InviteFriendsVisitorFragment target);
}
