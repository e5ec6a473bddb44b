package androidx.activity;

import android.widget.EditText;

/**
 * A posted action under the minified name androidx.activity.g_2 (written from the callers): the
 * id picks what runs on the target. 11: runs the target Runnable, one at a time (the Pusher event
 * queue); 13: puts the cursor of the target EditText at the end of its text.
 */
public final class g_2 implements Runnable {
    private static final Object LOCK = new Object();

    private final Object target;
    private final int id;

    public g_2(Object target, int id) {
        this.target = target;
        this.id = id;
    }

    @Override
    public void run() {
        switch (id) {
            case 11:
                synchronized (LOCK) {
                    ((Runnable) target).run();
                }
                return;
            case 13:
                EditText editText = (EditText) target;
                editText.setSelection(editText.length());
                return;
            default:
                throw new IllegalArgumentException("unknown action " + id);
        }
    }
}
