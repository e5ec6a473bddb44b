/*
 * Binds a header whose root is a FrameLayout, holding city and time text views, a map image, a
 * more button and a further text view. bind looks up five child IDs in order. If all five resolve,
 * it casts the given view to FrameLayout and stores everything in final fields. The first missing
 * ID ends the walk with an exception that names it.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import de.tallator.bibflirt.R;
import viewutil.ViewFinder;

public final class ProfileHeaderBinding implements ViewBinding {
  @NonNull
  public final FrameLayout root;

  @NonNull
  public final TextView cityTv;

  @NonNull
  public final ImageView mapIv;

  @NonNull
  public final ImageButton moreBtn;

  @NonNull
  public final TextView newlyMetTv;

  @NonNull
  public final TextView timeTv;

  public ProfileHeaderBinding(@NonNull FrameLayout root, @NonNull TextView cityTv,
      @NonNull ImageView mapIv, @NonNull ImageButton moreBtn, @NonNull TextView newlyMetTv,
      @NonNull TextView timeTv) {
    this.root = root;
    this.cityTv = cityTv;
    this.mapIv = mapIv;
    this.moreBtn = moreBtn;
    this.newlyMetTv = newlyMetTv;
    this.timeTv = timeTv;
  }

  @Override
  @NonNull
  public View getRoot() {
    return root;
  }

  /**
   * rootView must be the FrameLayout itself. The cast happens only after all five lookups succeed,
   * so a wrong root type surfaces as ClassCastException, not as the missing-view error.
   */
  @NonNull
  public static ProfileHeaderBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its resource name.
    int id;
    missingId: {
      id = R.id.cityTv;
      TextView cityTv = ViewFinder.findView(rootView, id);
      if (cityTv == null) {
        break missingId;
      }

      id = R.id.mapIv;
      ImageView mapIv = ViewFinder.findView(rootView, id);
      if (mapIv == null) {
        break missingId;
      }

      id = R.id.moreBtn;
      ImageButton moreBtn = ViewFinder.findView(rootView, id);
      if (moreBtn == null) {
        break missingId;
      }

      id = R.id.newlyMetTv;
      TextView newlyMetTv = ViewFinder.findView(rootView, id);
      if (newlyMetTv == null) {
        break missingId;
      }

      id = R.id.timeTv;
      TextView timeTv = ViewFinder.findView(rootView, id);
      if (timeTv == null) {
        break missingId;
      }

      return new ProfileHeaderBinding((FrameLayout) rootView, cityTv, mapIv, moreBtn, newlyMetTv,
          timeTv);
    }
    // Reached only through a break, with id still set to the lookup that returned null. For
    // example, a layout without moreBtn yields a message ending in its id/moreBtn entry name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
