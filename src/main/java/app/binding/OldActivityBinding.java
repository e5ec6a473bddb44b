/*
 * Inflates the activity_old layout without a parent and binds its LinearLayout root and
 * MaterialToolbar. inflate requires fragmentContainer and then toolbar, and throws a
 * NullPointerException carrying the resource name of the first one missing. On success getRoot
 * returns the root.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.google.android.material.appbar.MaterialToolbar;

import de.tallator.bibflirt.R;

import ui.RootBinding;
import util.ViewUtils;

public final class OldActivityBinding implements RootBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final MaterialToolbar toolbar;

  public OldActivityBinding(@NonNull LinearLayout rootView, @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

  @NonNull
  public static OldActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root element's layout_ attributes are not turned into layout params
    // here.
    View rootView = inflater.inflate(R.layout.activity_old, null, false);
    int id;
    missingId: {
      // Checked first, so a layout lacking both views reports fragmentContainer.
      id = R.id.fragmentContainer;
      FrameLayout fragmentContainer = (FrameLayout) ViewUtils.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = (MaterialToolbar) ViewUtils.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // ClassCastException results if the inflated root is not a LinearLayout, and only after both
      // IDs were found.
      return new OldActivityBinding((LinearLayout) rootView, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
