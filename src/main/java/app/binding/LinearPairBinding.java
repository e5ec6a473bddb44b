/*
 * Holds a LinearLayout root with a label view and a divider TextView; the constructor chosen sets
 * the variant. The (View label, TextView divider) order gives variant 1, and the (TextView
 * divider, TextView label) order gives variant 0. getRoot forwards to getLinearLayout, which
 * returns rootView either way.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import ui.RootBinding;

public final class LinearPairBinding implements RootBinding {
  // Layout variant, set by the constructor used; every branch below returns the same root.
  public final int variant;

  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final View label;

  @NonNull
  public final TextView divider;

  public LinearPairBinding(@NonNull LinearLayout rootView, @NonNull View label,
      @NonNull TextView divider) {
    variant = 1;
    this.rootView = rootView;
    this.label = label;
    this.divider = divider;
  }

  @Override
  @NonNull
  public final View getRoot() {
    switch (variant) {
      case 0:
        return getLinearLayout();
      default:
        return getLinearLayout();
    }
  }

  @NonNull
  public final LinearLayout getLinearLayout() {
    switch (variant) {
      case 0:
        return rootView;
      default:
        return rootView;
    }
  }

  /**
   * When both child arguments are statically TextView, Java picks this more specific overload, so
   * the second argument becomes divider and the variant is 0; passing label as a View-typed
   * expression reaches the variant 1 constructor.
   */
  public LinearPairBinding(@NonNull LinearLayout rootView, @NonNull TextView divider,
      @NonNull TextView label) {
    variant = 0;
    this.rootView = rootView;
    this.divider = divider;
    this.label = label;
  }
}
