/*
 * Keeps a ConstraintLayout's top and bottom padding equal to the current system-bar and keyboard
 * insets, and logs the bottom value each time insets are applied.
 */
package app.core;

import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import java.util.Arrays;

import logging.AppLog;
import kotlin.jvm.internal.Intrinsics;

public final class InsetsPaddingListener implements OnApplyWindowInsetsListener {
    public final ViewGroup layout;

    public InsetsPaddingListener(ConstraintLayout layout) {
        this.layout = layout;
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsetsCompat) {
        ViewGroup viewGroup = this.layout;
        Intrinsics.checkNotNullParameter(viewGroup, "$layout");
        Intrinsics.checkNotNullParameter(view, "<anonymous parameter 0>");
        // system bars (7) combined with the IME (8)
        Insets insets = windowInsetsCompat.getInsets(7 | 8);
        Intrinsics.checkNotNullExpressionValue(insets, "insets.getInsets(Type.systemBars() or Type.ime())");
        // Start and end padding are kept, while top and bottom are replaced rather than added to,
        // so repeated inset dispatches do not stack; with the keyboard open, insets.bottom covers
        // its height.
        viewGroup.setPaddingRelative(viewGroup.getPaddingStart(), insets.top, viewGroup.getPaddingEnd(), insets.bottom);

        Object[] args = new Object[0];
        AppLog.tree.log("insets bottom " + insets.bottom, Arrays.copyOf(args, 0));

        // The insets are returned unconsumed, so child views still receive them.
        return windowInsetsCompat;
    }
}
