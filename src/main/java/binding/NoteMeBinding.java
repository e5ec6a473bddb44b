package binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import de.tallator.bibflirt.ui.common.LineBreakTextView;

/** View binding of res/layout/chat_note_me.xml (own note at the start of a conversation); built by ConversationAdapter. */
public final class NoteMeBinding implements ViewBinding {
  @NonNull public final LinearLayout rootView;
  @NonNull public final TextView locationTv;
  @NonNull public final LineBreakTextView message;

  public NoteMeBinding(@NonNull LinearLayout rootView, @NonNull TextView locationTv, @NonNull LineBreakTextView message) {
    this.rootView = rootView;
    this.locationTv = locationTv;
    this.message = message;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }
}
