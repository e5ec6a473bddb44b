/*
 * Switches MainActivity's view pager to the page mapped from the selected bottom-navigation item.
 * The single method satisfies both the older and the newer listener interfaces, so the same object
 * fits either setter.
 */
package app.zenrenix;

import android.view.MenuItem;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;

import de.tallator.bibflirt.ui.main.MainActivity;

public final class MainNavigationListener implements BottomNavigationView.OnNavigationItemSelectedListener, NavigationBarView.OnItemSelectedListener {
    public final int variant;
    public final MainActivity this$0;

    public MainNavigationListener(MainActivity mainActivity, int variant) {
        this.variant = variant;
        this.this$0 = mainActivity;
    }

    // The selected tab's page is shown without a scroll animation, as MainActivity's own listener does.
    @Override
    public final boolean onNavigationItemSelected(MenuItem item) {
        this.this$0.getBinding().viewPager.setCurrentItem(MainActivity.Companion.getPositionForMenuItem(item), false);
        // Returning true marks the tapped item as selected.
        return true;
    }
}
