/*
 * FloatingActionButton callback that moves the button sideways. In a, the button's translationX
 * becomes bar.y(translationX). Then the button's n method receives true and a fresh callback whose
 * b only reads BottomAppBar.m0 and calls getClass on bar.
 */
package app.bottombar;

import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public final class BottomAppBarTranslateListener extends FloatingActionButton.a_2 {
    public final BottomAppBar bar;
    public final int translationX;

    public BottomAppBarTranslateListener(BottomAppBar bottomAppBar, int i) {
        this.bar = bottomAppBar;
        this.translationX = i;
    }

    @Override
    public final void a(FloatingActionButton floatingActionButton) {
        BottomAppBar bottomAppBar = this.bar;
        floatingActionButton.setTranslationX(bottomAppBar.y(this.translationX));
        floatingActionButton.n(new FloatingActionButton.a_2() {
            @Override
            public final void b() {
                BottomAppBar bottomAppBar = BottomAppBarTranslateListener.this.bar;
                int i = BottomAppBar.m0;
                bottomAppBar.getClass();
            }
        }, true);
    }
}
