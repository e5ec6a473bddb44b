/*
 * One observer class serves two MainActivity LiveData streams, and the variant passed in the
 * constructor chooses which. Each value is cast to the type its variant expects, so the observer
 * must be attached only to a matching stream, or the cast fails.
 */
package app.zenrenix;

import android.view.View;

import androidx.lifecycle.Observer;

import com.google.android.material.navigation.NavigationBarView;

import de.tallator.bibflirt.ui.main.MainActivity;

public final class MainActivityObserver implements Observer {
    public final int variant;
    public final MainActivity this$0;

    public MainActivityObserver(MainActivity mainActivity, int variant) {
        this.variant = variant;
        this.this$0 = mainActivity;
    }

    // variant 0 passes on the reselect listener, any other shows or hides the settings icon
    @Override
    public final void onChanged(Object obj) {
        switch (this.variant) {
            case 0: {
                MainActivity activity = this.this$0;
                NavigationBarView.OnItemReselectedListener listener = (NavigationBarView.OnItemReselectedListener) obj;
                activity.getBinding().bottomNavigation.setOnItemReselectedListener(listener);
                return;
            }
            default: {
                MainActivity activity = this.this$0;
                Boolean show = (Boolean) obj;
                View settingsIv = activity.getBinding().settingsIv;
                // 0 is View.VISIBLE and 8 is View.GONE; a null value would fail when unboxed.
                settingsIv.setVisibility(show.booleanValue() ? 0 : 8);
                return;
            }
        }
    }
}
