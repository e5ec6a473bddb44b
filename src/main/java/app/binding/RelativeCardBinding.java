/*
 * Holds a RelativeLayout root with three image views (avatar, badge and icon) and two LinearLayout
 * panels, all passed in by the caller; no lookup or inflation happens here. getRoot returns the
 * root, and the children are read straight from the public final fields.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import ui.RootBinding;

public final class RelativeCardBinding implements RootBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final ImageView avatar;

  @NonNull
  public final ImageView badge;

  @NonNull
  public final LinearLayout bottomPanel;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final LinearLayout leftPanel;

  public RelativeCardBinding(@NonNull RelativeLayout rootView, @NonNull ImageView avatar,
      @NonNull ImageView badge, @NonNull LinearLayout bottomPanel, @NonNull ImageView icon,
      @NonNull LinearLayout leftPanel) {
    this.rootView = rootView;
    this.avatar = avatar;
    this.badge = badge;
    this.bottomPanel = bottomPanel;
    this.icon = icon;
    this.leftPanel = leftPanel;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }
}
