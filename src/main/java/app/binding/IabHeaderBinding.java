/*
 * Inflates a header layout made of an image, a title and a subtitle, checking that each child
 * exists before it builds the binding. The root and image are stored as Object, and the kind field
 * decides which layout class getRoot casts the root to. inflate always builds the binding with
 * kind 0, which matches the LinearLayout cast it applies to the root.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import de.tallator.bibflirt.R;
import viewutil.ViewFinder;

public final class IabHeaderBinding implements ViewBinding {
  // Selects the root type: 0 for a LinearLayout root, otherwise a ConstraintLayout root.
  public final int kind;

  @NonNull
  public final Object root;

  @NonNull
  public final Object imageView;

  @NonNull
  public final TextView subtitleTv;

  @NonNull
  public final TextView titleTv;

  public IabHeaderBinding(@NonNull ViewGroup root, @NonNull View imageView,
      @NonNull TextView subtitleTv, @NonNull TextView titleTv, int kind) {
    this.kind = kind;
    this.root = root;
    this.imageView = imageView;
    this.subtitleTv = subtitleTv;
    this.titleTv = titleTv;
  }

  @Override
  @NonNull
  public View getRoot() {
    // Casts on every call instead of keeping a typed root. If kind is nonzero and root is not a
    // ConstraintLayout, the cast throws ClassCastException.
    switch (kind) {
      case 0:
        return (LinearLayout) root;
      default:
        return (ConstraintLayout) root;
    }
  }

  @NonNull
  public static IabHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent, boolean attachToParent) {
    // Passing parent while keeping attachToParent false applies the parent's layout params, and it
    // makes inflate return the new view itself rather than the parent.
    View root = inflater.inflate(R.layout.fragment_iab_header_pager, parent, false);
    if (attachToParent) {
      // Attachment happens before the child checks run, so if a view is missing, the exception is
      // thrown after root has already been added to parent.
      parent.addView(root);
    }
    // Stops at the first missing child view and reports its resource name.
    int id;
    missingId: {
      id = com.yalantis.ucrop.R.id.image;
      ImageView imageView = ViewFinder.findView(root, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.subtitle_tv;
      TextView subtitleTv = ViewFinder.findView(root, id);
      if (subtitleTv == null) {
        break missingId;
      }

      id = R.id.titleTv;
      TextView titleTv = ViewFinder.findView(root, id);
      if (titleTv == null) {
        break missingId;
      }

      return new IabHeaderBinding((LinearLayout) root, imageView, subtitleTv, titleTv, 0);
    }
    String missingId = root.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
