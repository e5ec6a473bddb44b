/*
 * Holds ready references to a CoordinatorLayout screen root, a nested IabDialogBinding, a title
 * TextView and a MaterialToolbar, all supplied by the caller through the constructor, since
 * nothing here inflates or looks up views. getRoot and getCoordinatorLayout return the same root
 * object; the first types it as View for RootBinding callers.
 */
package app.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.MaterialToolbar;

import ui.RootBinding;

public final class CoordinatorToolbarBinding implements RootBinding {
  @NonNull
  public final CoordinatorLayout rootView;

  @NonNull
  public final IabDialogBinding appBar;

  @NonNull
  public final TextView title;

  @NonNull
  public final MaterialToolbar toolbar;

  public CoordinatorToolbarBinding(@NonNull CoordinatorLayout rootView,
      @NonNull IabDialogBinding appBar, @NonNull TextView title,
      @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.title = title;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

  @NonNull
  public final CoordinatorLayout getCoordinatorLayout() {
    return rootView;
  }
}
