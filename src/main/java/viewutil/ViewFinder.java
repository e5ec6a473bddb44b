package viewutil;

import android.view.View;

import androidx.viewbinding.ViewBindings;

/** View lookup used by the hand-written bindings: hands on to ViewBindings. */
public final class ViewFinder {
    private ViewFinder() {
    }

    /** The direct or nested child of rootView with this id, or null. */
    public static View findView(View rootView, int id) {
        return ViewBindings.findChildViewById(rootView, id);
    }
}
