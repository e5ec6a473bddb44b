/*
 * Inflates the activity_myflirts screen with no parent and binds its extended floating action
 * button, title TextView and MaterialToolbar. inflate checks four IDs in order: fab,
 * fragmentContainer, titleTv, toolbar. It throws with the resource name of the first one absent;
 * otherwise getRoot returns the FrameLayout root.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

import de.tallator.bibflirt.R;

import ui.RootBinding;
import util.ViewUtils;

public final class MyFlirtsBinding implements RootBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final ExtendedFloatingActionButton fab;

  @NonNull
  public final TextView title;

  @NonNull
  public final MaterialToolbar toolbar;

  public MyFlirtsBinding(@NonNull FrameLayout rootView,
      @NonNull ExtendedFloatingActionButton fab, @NonNull TextView title,
      @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.fab = fab;
    this.title = title;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

  @NonNull
  public static MyFlirtsBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater applies none of the root element's layout_ attributes; the
    // root takes its params from whatever container later receives it.
    View rootView = inflater.inflate(R.layout.activity_myflirts, null, false);
    int id;
    // A failed lookup breaks to the throw below with id still naming the view searched for; for
    // example, a layout without a toolbar reports id/toolbar.
    missingId: {
      id = R.id.fab;
      ExtendedFloatingActionButton fab = (ExtendedFloatingActionButton) ViewUtils.findChildViewById(rootView, id);
      if (fab == null) {
        break missingId;
      }

      // fragmentContainer is required like the others, so a layout missing it stops inflate here.
      id = R.id.fragmentContainer;
      FrameLayout fragmentContainer = (FrameLayout) ViewUtils.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      // The view with ID titleTv is exposed as the field title.
      id = R.id.titleTv;
      TextView title = (TextView) ViewUtils.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = (MaterialToolbar) ViewUtils.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast assumes a FrameLayout root; another root type throws ClassCastException rather
      // than the missing-ID error.
      return new MyFlirtsBinding((FrameLayout) rootView, fab, title, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
