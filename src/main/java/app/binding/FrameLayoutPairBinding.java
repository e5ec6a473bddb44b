/*
 * Bundles two FrameLayouts and returns the first from getRoot as the view to place in the
 * hierarchy.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;

/** ViewBinding with a FrameLayout root and a second FrameLayout. */
public final class FrameLayoutPairBinding implements ViewBinding {
  public final FrameLayout root;

  public final FrameLayout secondFrame;

  /**
   * Both references are stored as passed, without lookups or checks.
   */
  public FrameLayoutPairBinding(FrameLayout root, FrameLayout secondFrame) {
    this.root = root;
    this.secondFrame = secondFrame;
  }

  @Override
  public View getRoot() {
    return root;
  }
}
