package app.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import de.tallator.bibflirt.ui.common.LineBreakTextView;

/** ViewBinding with a LinearLayout root holding a time label and a message text. */
public final class MessageRowBinding implements ViewBinding {
  public final LinearLayout root;

  public final LineBreakTextView message;

  public final TextView timeTv;

  /**
   * The constructor takes timeTv before message, the reverse of the field order; callers must
   * follow the parameter order.
   */
  public MessageRowBinding(LinearLayout root, TextView timeTv,
      LineBreakTextView message) {
    this.root = root;
    this.message = message;
    this.timeTv = timeTv;
  }

  @Override
  public View getRoot() {
    return root;
  }
}
