/*
 * Animator listener that, after an animation that was not cancelled, checks the bar's j0 field. If
 * it is nonzero, the listener resets it to zero, clears the bar's menu and calls k with the old
 * value. It then calls C with menuView, offset and animate.
 */
package app.bottombar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import androidx.appcompat.widget.ActionMenuView;

import com.google.android.material.bottomappbar.BottomAppBar;

public final class BottomAppBarMenuListener extends AnimatorListenerAdapter {
    public final BottomAppBar bar;
    public boolean cancelled;
    public final boolean animate;
    public final int offset;
    public final ActionMenuView menuView;

    public BottomAppBarMenuListener(BottomAppBar bottomAppBar, ActionMenuView actionMenuView, int i, boolean z) {
        this.bar = bottomAppBar;
        this.menuView = actionMenuView;
        this.offset = i;
        this.animate = z;
    }

    @Override
    public final void onAnimationCancel(Animator animator) {
        // Android calls onAnimationEnd after onAnimationCancel too, so only this flag makes a
        // cancelled run skip the end work.
        this.cancelled = true;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        if (!this.cancelled) {
            BottomAppBar bottomAppBar = this.bar;
            int i = bottomAppBar.j0;
            // z tells C whether the replacement ran: j0 of 5 is reset to 0, the menu is cleared,
            // k(5) runs and true is passed; j0 of 0 passes false.
            boolean z = i != 0;
            if (i != 0) {
                bottomAppBar.j0 = 0;
                bottomAppBar.getMenu().clear();
                bottomAppBar.k(i);
            }
            this.bar.C(this.menuView, this.offset, this.animate, z);
        }
    }
}
