/*
 * Holds a LinearLayout root and the ListView inside it, so callers can reach the list through the
 * list field while getRoot supplies the container.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.viewbinding.ViewBinding;

/** ViewBinding with a LinearLayout root holding a ListView. */
public final class ListContainerBinding implements ViewBinding {
  public final LinearLayout root;

  public final ListView list;

  public ListContainerBinding(LinearLayout root, ListView list) {
    this.root = root;
    this.list = list;
  }

  @Override
  public View getRoot() {
    return root;
  }
}
