package community;

import community.CommunityChooserBottomSheet;

/**
 * Injector for CommunityChooserBottomSheet, implemented by de.tallator.bibflirt.FragmentComponentImpl (which sets the fragment's
 * fields from the shared providers).
 */
public interface CommunityChooserBottomSheetInjector {
    void injectCommunityChooserBottomSheet(CommunityChooserBottomSheet target);
}
