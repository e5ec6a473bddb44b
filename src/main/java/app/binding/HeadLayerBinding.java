/*
 * Wraps the root and the action button of a header layout as a ViewBinding. The only constructor
 * sets variant to 1, so getRoot takes the default branch and returns rootView cast to
 * ConstraintLayout.
 */
package app.binding;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import org.jetbrains.annotations.NotNull;

import de.tallator.bibflirt.ui.common.HeadLayer;

public final class HeadLayerBinding implements ViewBinding {

    // Tells which layout built this binding and so which type the root view has.
    public final int variant;
    /**
     * Typed as ViewGroup so the field can hold either root type; getRoot restores the concrete
     * type from variant.
     */
    public final ViewGroup rootView;
    public final View actionButton;

    public HeadLayerBinding(ConstraintLayout rootView, Button actionButton, TextView textView,
                            ImageView imageView, TextView secondTextView) {
        variant = 1;
        this.rootView = rootView;
        this.actionButton = actionButton;
    }

    @Override @NotNull
    public View getRoot() {
        switch (variant) {
            case 0: return (HeadLayer) rootView;
            default:return (ConstraintLayout) rootView;
        }
    }
}
