/*
 * Holds a FrameLayout root with an image, title text and toolbar, and exposes the root through
 * getRoot.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.appbar.MaterialToolbar;

import layoutbinding.LayoutBinding;

public final class FrameToolbarBinding implements LayoutBinding {

    public final FrameLayout rootView;

    public final ImageView imageView;

    public final TextView titleText;

    public final MaterialToolbar toolbar;

    /**
     * Does no null checks; the caller supplies views already found.
     */
    public FrameToolbarBinding(FrameLayout rootView, ImageView imageView, FrameLayout frameLayout, TextView titleText, MaterialToolbar toolbar) {
        this.rootView = rootView;
        this.imageView = imageView;
        this.titleText = titleText;
        this.toolbar = toolbar;

    }

    @Override
    public View getRoot() {
        return rootView;
    }
}
