/*
 * Binds a profile cell that shows one shared interest as a ShapeableImageView beside a TextView in
 * a LinearLayout. inflate creates the cell from its layout, using the parent for layout params,
 * and adds it to the parent only when asked. It then requires the image view and then the text
 * view, throwing a NullPointerException that names the first missing id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.google.android.material.imageview.ShapeableImageView;

import de.tallator.bibflirt.R;

import app.util.ViewFinder;

/** ViewBinding for R.layout.cell_profile_sharedinterest */
public final class SharedInterestCellBinding implements ViewBinding {
  public final LinearLayout root;

  public final ShapeableImageView image;

  public final TextView text;

  public SharedInterestCellBinding(LinearLayout root,
      ShapeableImageView image, TextView text) {
    this.root = root;
    this.image = image;
    this.text = text;
  }

  @Override
  public View getRoot() {
    return root;
  }

  public static SharedInterestCellBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.cell_profile_sharedinterest, parent, false);
    // Passing true with a null parent fails here, because addView is called on the parent.
    if (attachToParent) {
      parent.addView(root);
    }
    int id;
    missingId: {
      id = com.yalantis.ucrop.R.id.image;
      ShapeableImageView image = (ShapeableImageView) ViewFinder.find(root, id);
      if (image == null) {
        break missingId;
      }

      id = com.yalantis.ucrop.R.id.text;
      TextView text = (TextView) ViewFinder.find(root, id);
      if (text == null) {
        break missingId;
      }

      // The root cast requires the layout's top element to be a LinearLayout.
      return new SharedInterestCellBinding((LinearLayout) root, image, text);
    }
    String missingId = root.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
