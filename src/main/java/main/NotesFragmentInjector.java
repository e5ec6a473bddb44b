package main;

import de.tallator.bibflirt.ui.main.NotesFragment;

/**
 * Injector for NotesFragment, implemented by de.tallator.bibflirt.FragmentComponentImpl (which sets the fragment's
 * fields from the shared providers).
 */
public interface NotesFragmentInjector {
    void injectNotesFragment(NotesFragment target);
}
