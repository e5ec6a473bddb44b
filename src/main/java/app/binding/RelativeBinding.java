/*
 * Holds a RelativeLayout root with three images and two linear layouts, and exposes the root
 * through getRoot.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import layoutbinding.LayoutBinding;

public final class RelativeBinding implements LayoutBinding {

    public final RelativeLayout rootView;

    public final ImageView imageOne;

    public final ImageView imageTwo;

    public final LinearLayout linearOne;

    public final ImageView imageThree;

    public final LinearLayout linearTwo;

    /**
     * Does no null checks; the caller supplies views already found, in this argument order.
     */
    public RelativeBinding(RelativeLayout rootView, LinearLayout containerLayout, ImageView imageOne, ImageView imageTwo, LinearLayout linearOne, ImageView imageThree, LinearLayout linearTwo) {
        this.rootView = rootView;
        this.imageOne = imageOne;
        this.imageTwo = imageTwo;
        this.linearOne = linearOne;
        this.imageThree = imageThree;
        this.linearTwo = linearTwo;

    }

    @Override
    public View getRoot() {
        return rootView;
    }
}
