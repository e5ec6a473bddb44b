/*
 * Wraps a given FrameLayout as a ViewBinding with no child references; getRoot returns the frame
 * passed to the constructor.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;

import org.jetbrains.annotations.NotNull;

public final class FrameBinding implements ViewBinding {

    @NotNull
    public final FrameLayout root;

    public FrameBinding(@NotNull FrameLayout root) {
        this.root = root;
    }

    @Override @NotNull
    public View getRoot() {
        return root;
    }

}
