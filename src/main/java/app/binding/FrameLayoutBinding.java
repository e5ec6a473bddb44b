/*
 * Minimal RootBinding over a single caller-supplied FrameLayout, which getRoot returns unchanged;
 * no child views are tracked.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import ui.RootBinding;

public final class FrameLayoutBinding implements RootBinding {
  @NonNull
  public final FrameLayout rootView;

  public FrameLayoutBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }
}
