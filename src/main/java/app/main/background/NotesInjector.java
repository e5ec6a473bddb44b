/*
 * Declares an inject method taking a NotesFragment to fill its dependencies.
 */
package app.main.background;

import de.tallator.bibflirt.ui.main.NotesFragment;

public interface NotesInjector {
    void inject(NotesFragment notesFragment);
}
