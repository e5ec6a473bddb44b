/*
 * Wraps an already built FragmentContainerView so it can be passed where a ViewBinding is
 * expected; getRoot returns that same view, and nothing is inflated or looked up here.
 */
package app.binding;

import android.view.View;

import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;

import org.jetbrains.annotations.NotNull;

public final class ContainerBinding implements ViewBinding {

    @NotNull
    public final FragmentContainerView root;

    public ContainerBinding(@NotNull FragmentContainerView root) {
        this.root = root;
    }

    @Override @NotNull
    public View getRoot() {
        return root;
    }

}
