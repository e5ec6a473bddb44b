package learnmore;

import learnmore.LearnMoreAboutDuaFragment;

/**
 * Injector for LearnMoreAboutDuaFragment, implemented by de.tallator.bibflirt.FragmentComponentImpl (which sets the fragment's
 * fields from the shared providers).
 */
public interface LearnMoreAboutDuaFragmentInjector {
    void injectLearnMoreAboutDuaFragment(LearnMoreAboutDuaFragment target);
}
