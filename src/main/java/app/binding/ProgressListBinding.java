/*
 * Binds an existing FrameLayout that holds a LinearProgressIndicator and a RecyclerView. bind
 * looks up progressIndicator, then recyclerView, and throws with the resource name of the first
 * one missing. getRoot returns the root.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.progressindicator.LinearProgressIndicator;

import de.tallator.bibflirt.R;

import ui.RootBinding;
import util.ViewUtils;

public final class ProgressListBinding implements RootBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final LinearProgressIndicator progressIndicator;

  @NonNull
  public final RecyclerView recyclerView;

  public ProgressListBinding(@NonNull FrameLayout rootView,
      @NonNull LinearProgressIndicator progressIndicator, @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.progressIndicator = progressIndicator;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

  @NonNull
  public static ProgressListBinding bind(@NonNull View rootView) {
    int id;
    // A null lookup breaks to the throw with id naming that view; a root lacking both children
    // reports progressIndicator, because it is checked first.
    missingId: {
      id = R.id.progressIndicator;
      LinearProgressIndicator progressIndicator = (LinearProgressIndicator) ViewUtils.findChildViewById(rootView, id);
      if (progressIndicator == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = (RecyclerView) ViewUtils.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // The FrameLayout cast runs after both lookups, so a wrong root type throws
      // ClassCastException only when both children exist.
      return new ProgressListBinding((FrameLayout) rootView, progressIndicator, recyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
