/*
 * Pairs a LinearLayout root with one TextView and returns the root from getRoot.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import layoutbinding.LayoutBinding;

public final class LinearTextBinding implements LayoutBinding {

    public final LinearLayout rootView;

    public final TextView textView;

    public LinearTextBinding(LinearLayout rootView, TextView textView) {
        this.rootView = rootView;
        this.textView = textView;

    }

    @Override
    public View getRoot() {
        return rootView;
    }
}
