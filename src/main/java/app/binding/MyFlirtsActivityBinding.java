/*
 * Binds the my-flirts activity screen: a FrameLayout root with an extended floating action button,
 * a title TextView and a toolbar. inflate builds the layout without a parent and looks up the fab,
 * fragment container, title and toolbar by id in that order. It throws a NullPointerException
 * naming the first id it cannot find, so the fragment container must be present too.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

import de.tallator.bibflirt.R;

import app.util.ViewFinder;

/** ViewBinding for R.layout.activity_myflirts */
public final class MyFlirtsActivityBinding implements ViewBinding {
  public final FrameLayout root;

  public final ExtendedFloatingActionButton fab;

  public final TextView titleTv;

  public final MaterialToolbar toolbar;

  public MyFlirtsActivityBinding(FrameLayout root, ExtendedFloatingActionButton fab,
      FrameLayout fragmentContainer, TextView titleTv,
      MaterialToolbar toolbar) {
    this.root = root;
    this.fab = fab;
    this.titleTv = titleTv;
    this.toolbar = toolbar;
  }

  @Override
  public View getRoot() {
    return root;
  }

  public static MyFlirtsActivityBinding inflate(LayoutInflater inflater) {
    // With a null parent, the root gets no layout params from a container and is not attached
    // anywhere.
    View root = inflater.inflate(R.layout.activity_myflirts, null, false);
    int id;
    // Each failed lookup breaks out here with id naming the missing view. For example, a missing
    // toolbar leaves id at R.id.toolbar after the three earlier checks have passed.
    missingId: {
      id = R.id.fab;
      ExtendedFloatingActionButton fab = (ExtendedFloatingActionButton) ViewFinder.find(root, id);
      if (fab == null) {
        break missingId;
      }

      id = R.id.fragmentContainer;
      FrameLayout fragmentContainer = (FrameLayout) ViewFinder.find(root, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.titleTv;
      TextView titleTv = (TextView) ViewFinder.find(root, id);
      if (titleTv == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = (MaterialToolbar) ViewFinder.find(root, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast assumes the layout's top element is a FrameLayout; otherwise a ClassCastException
      // is thrown.
      return new MyFlirtsActivityBinding((FrameLayout) root, fab, fragmentContainer, titleTv,
          toolbar);
    }
    String missingId = root.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
