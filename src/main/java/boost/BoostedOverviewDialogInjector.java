package boost;

import boost.overview.BoostedOverviewDialog;

/**
 * Injector for BoostedOverviewDialog, implemented by de.tallator.bibflirt.FragmentComponentImpl (which sets the fragment's
 * fields from the shared providers).
 */
public interface BoostedOverviewDialogInjector {
    void injectBoostedOverviewDialog(BoostedOverviewDialog target);
}
