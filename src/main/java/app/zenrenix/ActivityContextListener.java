/*
 * Bridges the activity's context-available callback to HiltMainActivity, so its guarded one-time
 * injection runs as soon as a context exists.
 */
package app.zenrenix;

import android.content.Context;

import contextaware.ContextAvailableListener;

public class ActivityContextListener implements ContextAvailableListener {
    public final HiltMainActivity this$0;

    public ActivityContextListener(HiltMainActivity hiltMainActivity) {
        this.this$0 = hiltMainActivity;
    }

    @Override
    public void onContextAvailable(Context context) {
        this.this$0.injectOnce();
    }
}
