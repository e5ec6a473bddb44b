/*
 * Shared, stateless touch listener. Because it reports each event as handled, the view it is set
 * on never runs its own touch handling, such as clicks.
 */
package app.zenrenix;

import android.view.MotionEvent;
import android.view.View;

import de.tallator.bibflirt.ui.main.NotesFragment;

public final class NotesTouchListener implements View.OnTouchListener {
    public static final NotesTouchListener INSTANCE = new NotesTouchListener();

    // consumes every touch
    @Override
    public final boolean onTouch(View it, MotionEvent motionEvent) {
        NotesFragment.Companion companion = NotesFragment.Companion;
        return true;
    }
}
