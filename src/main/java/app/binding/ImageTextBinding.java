/*
 * Inflates a layout with a LinearLayout root that holds an image and a text view, checks that both
 * children exist, and returns a binding exposing them along with the root. Both IDs come from a
 * library's R class rather than the app's own, so the layout must use those shared IDs.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import de.tallator.bibflirt.R;
import viewutil.ViewFinder;

public final class ImageTextBinding implements ViewBinding {
  @NonNull
  public final LinearLayout root;

  @NonNull
  public final ImageView image;

  @NonNull
  public final TextView text;

  public ImageTextBinding(@NonNull LinearLayout root, @NonNull ImageView image,
      @NonNull TextView text) {
    this.root = root;
    this.image = image;
    this.text = text;
  }

  @Override
  @NonNull
  public View getRoot() {
    return root;
  }

  @NonNull
  public static ImageTextBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent, boolean attachToParent) {
    // Passing parent without attaching lets the inflater apply the parent's layout params. When
    // attachment is requested, it is done by hand, so root is always the inflated view and never
    // the parent.
    View root = inflater.inflate(R.layout.swiperefresh, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Stops at the first missing child view and reports its resource name.
    int id;
    missingId: {
      id = com.yalantis.ucrop.R.id.image;
      ImageView image = ViewFinder.findView(root, id);
      if (image == null) {
        break missingId;
      }

      id = com.yalantis.ucrop.R.id.text;
      TextView text = ViewFinder.findView(root, id);
      if (text == null) {
        break missingId;
      }

      return new ImageTextBinding((LinearLayout) root, image, text);
    }
    String missingId = root.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
