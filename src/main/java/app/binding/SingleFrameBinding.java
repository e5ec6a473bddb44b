/*
 * Wraps a FrameLayout root so it can be used wherever a ViewBinding is expected; getRoot returns
 * that root.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;

/** ViewBinding with a FrameLayout root. */
public final class SingleFrameBinding implements ViewBinding {
  public final FrameLayout root;

  public SingleFrameBinding(FrameLayout root, FrameLayout frame) {
    this.root = root;
  }

  @Override
  public View getRoot() {
    return root;
  }
}
