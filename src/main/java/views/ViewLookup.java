package views;

import android.view.View;

import androidx.viewbinding.ViewBindings;

/** View lookup used by bindings and screens: hands on to ViewBindings. */
public final class ViewLookup {
    private ViewLookup() {
    }

    /** The direct or nested child of rootView with this id, or null. */
    public static View findChildViewById(View rootView, int id) {
        return ViewBindings.findChildViewById(rootView, id);
    }
}
