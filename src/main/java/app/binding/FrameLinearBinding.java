/*
 * Holds a FrameLayout root and a LinearLayout content area, with getRoot returning the
 * FrameLayout.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

/** ViewBinding with a FrameLayout root holding a LinearLayout content area. */
public final class FrameLinearBinding implements ViewBinding {
  public final FrameLayout root;

  /**
   * The content area is reached through this field, while getRoot hands out the enclosing
   * FrameLayout.
   */
  public final LinearLayout content;

  public FrameLinearBinding(FrameLayout root, LinearLayout content,
      TextView notAvailable) {
    this.root = root;
    this.content = content;
  }

  @Override
  public View getRoot() {
    return root;
  }
}
