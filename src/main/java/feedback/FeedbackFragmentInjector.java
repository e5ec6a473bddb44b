package feedback;

import feedback.FeedbackFragment;

/**
 * Injector for FeedbackFragment, implemented by de.tallator.bibflirt.FragmentComponentImpl (which sets the fragment's
 * fields from the shared providers).
 */
public interface FeedbackFragmentInjector {
    void injectFeedbackFragment(FeedbackFragment target);
}
