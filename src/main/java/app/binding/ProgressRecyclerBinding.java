/*
 * Wraps a view that is already inflated, whose root is a FrameLayout holding a
 * LinearProgressIndicator and a RecyclerView. bind looks up the indicator and then the list by id.
 * It throws a NullPointerException naming the first view it cannot find. Unlike the inflate
 * methods, it never creates or attaches views.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.progressindicator.LinearProgressIndicator;

import de.tallator.bibflirt.R;

import app.util.ViewFinder;

/** ViewBinding with a FrameLayout root holding a progress indicator and a RecyclerView. */
public final class ProgressRecyclerBinding implements ViewBinding {
  public final FrameLayout root;

  public final LinearProgressIndicator progressIndicator;

  public final RecyclerView recyclerView;

  public ProgressRecyclerBinding(FrameLayout root,
      LinearProgressIndicator progressIndicator, RecyclerView recyclerView) {
    this.root = root;
    this.progressIndicator = progressIndicator;
    this.recyclerView = recyclerView;
  }

  @Override
  public View getRoot() {
    return root;
  }

  /**
   * rootView must not be null, because its resources build the error message and it is cast to
   * FrameLayout at the end.
   */
  public static ProgressRecyclerBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.progressIndicator;
      LinearProgressIndicator progressIndicator =
          (LinearProgressIndicator) ViewFinder.find(rootView, id);
      if (progressIndicator == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = (RecyclerView) ViewFinder.find(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      return new ProgressRecyclerBinding((FrameLayout) rootView, progressIndicator,
          recyclerView);
    }
    // getResourceName turns the integer id into its package:type/entry name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
