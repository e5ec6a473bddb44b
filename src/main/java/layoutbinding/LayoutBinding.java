package layoutbinding;

import androidx.viewbinding.ViewBinding;

/** The view binding type of the hand-written bindings in app.binding (getRoot()). */
public interface LayoutBinding extends ViewBinding {
}
