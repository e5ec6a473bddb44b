package app.main.background;

import android.content.Context;

import contextaware.ContextAvailableListener;

public final class MainActivityContextListener implements ContextAvailableListener {
    public final HiltMainActivity activity;

    public MainActivityContextListener(HiltMainActivity hiltMainActivity) {
        this.activity = hiltMainActivity;
    }

    @Override
    public final void onContextAvailable(Context context) {
        this.activity.inject();
    }
}
