package app.zenrenix;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;

import de.tallator.bibflirt.ui.main.MainActivity;

/**
 * Keeps a variant number and the activity it acts on. One class implements both navigation
 * listener interfaces.
 */
public final class MainNavigationListener implements BottomNavigationView.b_2, NavigationBarView.c_2 {
    public final int variant;
    public final MainActivity this$0;

    public MainNavigationListener(MainActivity mainActivity, int variant) {
        this.variant = variant;
        this.this$0 = mainActivity;
    }
}
