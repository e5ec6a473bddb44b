/*
 * Keeps a FrameLayout root together with a second FrameLayout, container, both passed in by the
 * caller; getRoot exposes only the root, so code that places content reads container directly.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import ui.RootBinding;

public final class FramePairBinding implements RootBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final FrameLayout container;

  public FramePairBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout container) {
    this.rootView = rootView;
    this.container = container;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }
}
