/*
 * Declares the hook through which HiltNotesFragment injects itself as a NotesFragment.
 */
package app.zenrenix;

import de.tallator.bibflirt.ui.main.NotesFragment;

public interface NotesFragmentInjector {

    void inject(NotesFragment notesFragment);
}
