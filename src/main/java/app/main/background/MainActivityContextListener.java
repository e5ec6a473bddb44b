/*
 * Context-available listener that calls inject on its HiltMainActivity as soon as the activity's
 * context exists.
 */
package app.main.background;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

public final class MainActivityContextListener implements OnContextAvailableListener {
    public final HiltMainActivity activity;

    public MainActivityContextListener(HiltMainActivity hiltMainActivity) {
        this.activity = hiltMainActivity;
    }

    @Override
    public final void onContextAvailable(Context context) {
        this.activity.inject();
    }
}
