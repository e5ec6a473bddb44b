/*
 * Wraps a FrameLayout root and an optional shade view, both supplied by the caller; getRoot
 * delegates to getFrameLayout, so both yield the same FrameLayout whatever the variant.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ui.RootBinding;

public final class FrameContainerBinding implements RootBinding {
  // Layout variant; every branch below returns the same root.
  public final int variant;

  @NonNull
  public final FrameLayout rootView;

  /**
   * Nullable, unlike the other fields, so code that reads shade must handle a layout that has no
   * such view.
   */
  @Nullable
  public final View shade;

  public FrameContainerBinding(@NonNull FrameLayout rootView, @Nullable View shade, int variant) {
    this.variant = variant;
    this.rootView = rootView;
    this.shade = shade;
  }

  public final FrameLayout getFrameLayout() {
    switch (variant) {
      case 0:
        return rootView;
      default:
        return rootView;
    }
  }

  @Override
  @NonNull
  public final View getRoot() {
    switch (variant) {
      case 0:
        return getFrameLayout();
      default:
        return getFrameLayout();
    }
  }
}
