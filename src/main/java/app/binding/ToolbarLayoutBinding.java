/*
 * Pairs a ConstraintLayout root with a MaterialToolbar as a ViewBinding; both are stored as given,
 * and getRoot returns the layout, so the toolbar is reached only through its own field.
 */
package app.binding;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.appbar.MaterialToolbar;

import org.jetbrains.annotations.NotNull;

public final class ToolbarLayoutBinding implements ViewBinding {

    @NotNull
    public final ConstraintLayout root;

    @NotNull
    public final MaterialToolbar toolbar;

    public ToolbarLayoutBinding(@NotNull ConstraintLayout root, @NotNull MaterialToolbar toolbar) {
        this.root = root;
        this.toolbar = toolbar;
    }

    @Override @NotNull
    public View getRoot() {
        return root;
    }

}
