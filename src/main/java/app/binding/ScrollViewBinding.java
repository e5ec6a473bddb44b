package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import layoutbinding.LayoutBinding;

/**
 * Holds a ScrollView root with a button and title text, and returns the root from getRoot.
 */
public final class ScrollViewBinding implements LayoutBinding {

    public final ScrollView rootView;

    public final Button button;

    public final TextView titleText;

    /**
     * Does no null checks; the caller supplies views already found.
     */
    public ScrollViewBinding(ScrollView rootView, Button button, TextView titleText, ImageView imageView, TextView textView) {
        this.rootView = rootView;
        this.button = button;
        this.titleText = titleText;

    }

    @Override
    public View getRoot() {
        return rootView;
    }
}
