package binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import com.google.android.material.imageview.ShapeableImageView;

/** View binding of res/layout/chat_winked.xml (the partner winked); built by ConversationAdapter. */
public final class WinkedBinding implements ViewBinding {
  @NonNull public final LinearLayout rootView;
  @NonNull public final ShapeableImageView image;
  @NonNull public final TextView text;
  @NonNull public final TextView titleTv;

  public WinkedBinding(@NonNull LinearLayout rootView, @NonNull ShapeableImageView image, @NonNull TextView text, @NonNull TextView titleTv) {
    this.rootView = rootView;
    this.image = image;
    this.text = text;
    this.titleTv = titleTv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }
}
