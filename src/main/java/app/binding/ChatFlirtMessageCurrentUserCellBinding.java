/*
 * Binds a chat message cell for the current user: a LinearLayout root, a location TextView and a
 * LineBreakTextView for the message text. inflate builds the cell from its layout and adds it to
 * the parent only when asked. It then requires the location view and then the message view, and
 * throws a NullPointerException naming the first id it cannot find.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import de.tallator.bibflirt.R;
import de.tallator.bibflirt.ui.common.LineBreakTextView;

import app.util.ViewFinder;

/** ViewBinding for R.layout.cell_chat_flirtmessage_currentuser */
public final class ChatFlirtMessageCurrentUserCellBinding implements ViewBinding {
  public final LinearLayout root;

  public final TextView locationTv;

  public final LineBreakTextView message;

  public ChatFlirtMessageCurrentUserCellBinding(LinearLayout root,
      TextView locationTv, LineBreakTextView message) {
    this.root = root;
    this.locationTv = locationTv;
    this.message = message;
  }

  @Override
  public View getRoot() {
    return root;
  }

  public static ChatFlirtMessageCurrentUserCellBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attachToRoot false still gives the root layout params from that
    // parent. Attaching happens separately below, so a true flag needs a non-null parent.
    View root = inflater.inflate(R.layout.cell_chat_flirtmessage_currentuser, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    int id;
    // A null lookup breaks out of this block with id still set to the view that failed, so the
    // message below names that view.
    missingId: {
      id = R.id.locationTv;
      TextView locationTv = (TextView) ViewFinder.find(root, id);
      if (locationTv == null) {
        break missingId;
      }

      id = com.yalantis.ucrop.R.id.message;
      LineBreakTextView message = (LineBreakTextView) ViewFinder.find(root, id);
      if (message == null) {
        break missingId;
      }

      // The cast requires the layout's top element to be a LinearLayout; otherwise a
      // ClassCastException is thrown.
      return new ChatFlirtMessageCurrentUserCellBinding((LinearLayout) root, locationTv,
          message);
    }
    String missingId = root.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
