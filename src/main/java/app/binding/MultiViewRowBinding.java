/*
 * Keeps references to a row's root LinearLayout, its content row, description text, icon and two
 * column layouts for callers to fill; getRoot returns the root.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.google.android.material.divider.MaterialDivider;

/** ViewBinding for a row with an icon, a description and two columns; only some views are kept. */
public final class MultiViewRowBinding implements ViewBinding {
  public final LinearLayout root;

  public final LinearLayout contentRow;

  public final TextView description;

  public final ImageView icon;

  public final LinearLayout leftColumn;

  public final LinearLayout rightColumn;

  /**
   * Callers must pass all fourteen views in this positional order. Several arguments share a type,
   * so swapping two TextView or LinearLayout arguments still compiles but binds the wrong view.
   */
  public MultiViewRowBinding(LinearLayout root, TextView firstLabel, TextView secondLabel,
      MaterialDivider firstDivider, MaterialDivider secondDivider,
      LinearLayout contentRow, TextView description, TextView thirdLabel,
      ImageView icon, LinearLayout leftColumn, LinearLayout rightColumn,
      TextView subtitle, TextView title, ImageView trailingIcon) {
    this.root = root;
    this.contentRow = contentRow;
    this.description = description;
    this.icon = icon;
    this.leftColumn = leftColumn;
    this.rightColumn = rightColumn;
  }

  @Override
  public View getRoot() {
    return root;
  }
}
