/*
 * Runs on every global layout pass of a view and decides whether the soft keyboard is shown. It
 * then hands that result to app.util.UtilsKtKt.setEnabled and after that to the callback.
 */
package app.core;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class KeyboardVisibilityListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final View view;
    public final Function1 block;

    public KeyboardVisibilityListener(View view, Function1 block) {
        this.view = view;
        this.block = block;
    }

    @Override
    public final void onGlobalLayout() {
        View view = this.view;
        Function1 block = this.block;
        Intrinsics.checkNotNullParameter(view, "$this_addKeyboardListener");
        Intrinsics.checkNotNullParameter(block, "$block");
        Rect rect = new Rect();
        view.getWindowVisibleDisplayFrame(rect);
        int height = view.getRootView().getHeight();
        // the keyboard counts as shown when it hides more than 15% of the root view
        boolean visible = height - rect.bottom > height * 0.15;
        app.util.UtilsKtKt.setEnabled(visible);
        block.invoke(visible);
    }
}
