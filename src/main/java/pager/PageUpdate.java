package pager;

import androidx.viewpager2.widget.ViewPager2;

/**
 * Posted after a bottom-navigation reselect (app.ui.CallbackAdapter): once the pending layout
 * has run, shows the chosen page again without animation.
 */
public final class PageUpdate implements Runnable {
    public final ViewPager2 viewPager;
    public final int position;

    public PageUpdate(ViewPager2 viewPager, int position) {
        this.viewPager = viewPager;
        this.position = position;
    }

    @Override
    public void run() {
        viewPager.setCurrentItem(position, false);
    }
}
