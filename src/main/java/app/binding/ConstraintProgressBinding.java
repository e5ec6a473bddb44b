/*
 * Holds a ConstraintLayout root with an image and a progress bar, exposing the root through
 * getRoot.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import layoutbinding.LayoutBinding;

public final class ConstraintProgressBinding implements LayoutBinding {

    public final ConstraintLayout rootView;

    public final ImageView imageView;

    public final ProgressBar progressBar;

    /**
     * Does no null checks; the caller supplies views already found.
     */
    public ConstraintProgressBinding(ConstraintLayout rootView, ImageView imageView, ProgressBar progressBar, TextView textView) {
        this.rootView = rootView;
        this.imageView = imageView;
        this.progressBar = progressBar;

    }

    @Override
    public View getRoot() {
        return rootView;
    }
}
