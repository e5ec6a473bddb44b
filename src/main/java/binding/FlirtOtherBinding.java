package binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;
import de.tallator.bibflirt.R;

/** View binding of res/layout/chat_note_other.xml: the partner's note at the start of a conversation. */
public final class FlirtOtherBinding implements ViewBinding {
  @NonNull public final LinearLayout rootView;
  @NonNull public final View messageView;
  @NonNull public final TextView headerTv;

  public FlirtOtherBinding(@NonNull LinearLayout rootView, @NonNull View messageView, @NonNull TextView headerTv) {
    this.rootView = rootView;
    this.messageView = messageView;
    this.headerTv = headerTv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /** Inflates res/layout/chat_note_other.xml without attaching it to parent. */
  @NonNull
  public static FlirtOtherBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent) {
    View root = inflater.inflate(R.layout.chat_note_other, parent, false);
    View messageView = ViewBindings.findChildViewById(root, R.id.messageView);
    if (messageView == null) throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(R.id.messageView));
    TextView headerTv = ViewBindings.findChildViewById(root, R.id.headerTv);
    if (headerTv == null) throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(R.id.headerTv));
    return new FlirtOtherBinding((LinearLayout) root, messageView, headerTv);
  }
}
