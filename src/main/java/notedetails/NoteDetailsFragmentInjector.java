package notedetails;

import de.tallator.bibflirt.ui.notes.details.NoteDetailsFragment;

/**
 * Injector for NoteDetailsFragment, implemented by de.tallator.bibflirt.FragmentComponentImpl (which sets the fragment's
 * fields from the shared providers).
 */
public interface NoteDetailsFragmentInjector {
    void injectNoteDetailsFragment(NoteDetailsFragment target);
}
