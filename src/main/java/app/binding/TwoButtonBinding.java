/*
 * Holds two buttons as a ViewBinding with no separate container; getRoot returns leftButton, so
 * code that attaches or measures the root works on that button alone.
 */
package app.binding;

import android.view.View;
import android.widget.Button;

import androidx.viewbinding.ViewBinding;

import org.jetbrains.annotations.NotNull;

public final class TwoButtonBinding implements ViewBinding {

    @NotNull
    public final Button leftButton;

    @NotNull
    public final Button rightButton;

    public TwoButtonBinding(@NotNull Button leftButton, @NotNull Button rightButton) {
        this.leftButton = leftButton;
        this.rightButton = rightButton;
    }

    @Override @NotNull
    public View getRoot() {
        return leftButton;
    }

}
