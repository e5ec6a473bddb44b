/*
 * Holds a ConstraintLayout root with a button and three shapeable images, and returns the root
 * from getRoot.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.imageview.ShapeableImageView;

import layoutbinding.LayoutBinding;

public final class ShapeableImagesBinding implements LayoutBinding {

    public final ConstraintLayout rootView;

    public final Button button;

    public final ShapeableImageView imageOne;

    public final ShapeableImageView imageTwo;

    public final ShapeableImageView imageThree;

    /**
     * Does no null checks; the caller passes views already found, in this argument order.
     */
    public ShapeableImagesBinding(ConstraintLayout rootView, Button button, ShapeableImageView imageOne, ShapeableImageView imageTwo, ShapeableImageView imageThree, TextView textView) {
        this.rootView = rootView;
        this.button = button;
        this.imageOne = imageOne;
        this.imageTwo = imageTwo;
        this.imageThree = imageThree;

    }

    @Override
    public View getRoot() {
        return rootView;
    }
}
