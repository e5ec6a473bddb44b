/*
 * Inflates one cell_profile_sharedinterest row into a LinearLayout parent, adds it there, and
 * binds its ShapeableImageView and TextView. inflate always builds variant 0. getRoot forwards to
 * getLinearLayout, and both give the row root.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.material.imageview.ShapeableImageView;

import de.tallator.bibflirt.R;

import ui.RootBinding;
import util.ViewUtils;

public final class SharedInterestBinding implements RootBinding {
  // Layout variant; every branch below returns the same root.
  public final int variant;

  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final ShapeableImageView image;

  @NonNull
  public final TextView text;

  public SharedInterestBinding(@NonNull LinearLayout rootView, @NonNull ShapeableImageView image,
      @NonNull TextView text, int variant) {
    this.variant = variant;
    this.rootView = rootView;
    this.image = image;
    this.text = text;
  }

  public final LinearLayout getLinearLayout() {
    switch (variant) {
      case 0:
        return rootView;
      default:
        return rootView;
    }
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
  public static SharedInterestBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull LinearLayout parent) {
    // attachToRoot false lets parent supply layout params without adding the row; the addView call
    // that follows appends it as parent's last child.
    View rootView = inflater.inflate(R.layout.cell_profile_sharedinterest, parent, false);
    // The row joins parent before the IDs are checked, so if a lookup fails and the method throws,
    // the row stays attached to parent.
    parent.addView(rootView);
    int id;
    missingId: {
      id = com.yalantis.ucrop.R.id.image;
      ShapeableImageView image = (ShapeableImageView) ViewUtils.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = com.yalantis.ucrop.R.id.text;
      TextView text = (TextView) ViewUtils.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      // ClassCastException results if the row root is not a LinearLayout; the variant is fixed at
      // 0 here.
      return new SharedInterestBinding((LinearLayout) rootView, image, text, 0);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
