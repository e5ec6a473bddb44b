package binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import de.tallator.bibflirt.ui.common.LineBreakTextView;

/** View binding of res/layout/chat_message_me.xml (own message bubble); built by ConversationAdapter from the looked-up views. */
public final class MessageMeBinding implements ViewBinding {
  @NonNull public final LinearLayout rootView;
  @NonNull public final LineBreakTextView message;
  @NonNull public final LinearLayout profileUnlockedLl;
  @NonNull public final TextView profileUnlockedTv;
  @NonNull public final LinearLayout unlockProfileLl;
  @NonNull public final TextView unlockProfileTv;

  public MessageMeBinding(@NonNull LinearLayout rootView, @NonNull LineBreakTextView message, @NonNull LinearLayout profileUnlockedLl, @NonNull TextView profileUnlockedTv, @NonNull LinearLayout unlockProfileLl, @NonNull TextView unlockProfileTv) {
    this.rootView = rootView;
    this.message = message;
    this.profileUnlockedLl = profileUnlockedLl;
    this.profileUnlockedTv = profileUnlockedTv;
    this.unlockProfileLl = unlockProfileLl;
    this.unlockProfileTv = unlockProfileTv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }
}
