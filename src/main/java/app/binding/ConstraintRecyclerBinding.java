/*
 * Pairs a ConstraintLayout root with a RecyclerView, so callers reach both through one object;
 * getRoot returns the ConstraintLayout.
 */
package app.binding;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

/** ViewBinding with a ConstraintLayout root holding a RecyclerView. */
public final class ConstraintRecyclerBinding implements ViewBinding {
  public final ConstraintLayout root;

  public final RecyclerView recyclerView;

  /**
   * Both views are stored as passed, with no lookup or null check here.
   */
  public ConstraintRecyclerBinding(ConstraintLayout root, RecyclerView recyclerView) {
    this.root = root;
    this.recyclerView = recyclerView;
  }

  @Override
  public View getRoot() {
    return root;
  }
}
