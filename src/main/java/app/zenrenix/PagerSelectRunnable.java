/*
 * Wraps a ViewPager2 and a page index in a Runnable, so the jump to that page can be posted and
 * run later, without smooth scrolling.
 */
package app.zenrenix;

import androidx.viewpager2.widget.ViewPager2;

public final class PagerSelectRunnable implements Runnable {
    public final ViewPager2 pager;
    public final int position;

    public PagerSelectRunnable(ViewPager2 pager, int position) {
        this.pager = pager;
        this.position = position;
    }

    @Override
    public final void run() {
        ViewPager2 this_with = this.pager;
        this_with.setCurrentItem(this.position, false);
    }
}
