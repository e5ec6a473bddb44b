/*
 * Holds a LinearLayout row root and its two TextViews, stored as passed to the constructor and
 * reached through the firstText and secondText fields.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

/** ViewBinding with a LinearLayout root holding two TextViews. */
public final class TwoTextRowBinding implements ViewBinding {
  public final LinearLayout root;

  public final TextView firstText;

  public final TextView secondText;

  public TwoTextRowBinding(LinearLayout root,
      TextView firstText, TextView secondText) {
    this.root = root;
    this.firstText = firstText;
    this.secondText = secondText;
  }

  @Override
  public View getRoot() {
    return root;
  }
}
