/*
 * Holds a LinearLayout root, a ListView and a SwipeRefreshLayout as fixed references. There is no
 * lookup method, so the caller of the constructor supplies views already found in the tree.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class SwipeListBinding implements ViewBinding {
  @NonNull
  public final LinearLayout root;

  @NonNull
  public final ListView list;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  public SwipeListBinding(@NonNull LinearLayout root, @NonNull ListView list,
      @NonNull SwipeRefreshLayout swipeRefresh) {
    this.root = root;
    this.list = list;
    this.swipeRefresh = swipeRefresh;
  }

  @Override
  @NonNull
  public View getRoot() {
    return root;
  }
}
