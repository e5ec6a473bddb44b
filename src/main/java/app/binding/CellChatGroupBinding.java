package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import com.google.android.material.imageview.ShapeableImageView;

/** View binding of res/layout/cell_chat_group.xml (one chat list row); built by ChatListAdapter from the looked-up views. */
public final class CellChatGroupBinding implements ViewBinding {
  @NonNull public final ConstraintLayout rootView;
  @NonNull public final TextView dateTv;
  @NonNull public final ShapeableImageView image;
  @NonNull public final TextView locationTv;
  @NonNull public final ImageView lockBgIv;
  @NonNull public final ImageView lockIv;
  @NonNull public final TextView message;
  @NonNull public final ProgressBar progress;
  @NonNull public final ImageView typeBgIv;
  @NonNull public final ShapeableImageView typeIconIv;
  @NonNull public final Group views;

  public CellChatGroupBinding(@NonNull ConstraintLayout rootView, @NonNull TextView dateTv, @NonNull ShapeableImageView image, @NonNull TextView locationTv, @NonNull ImageView lockBgIv, @NonNull ImageView lockIv, @NonNull TextView message, @NonNull ProgressBar progress, @NonNull ImageView typeBgIv, @NonNull ShapeableImageView typeIconIv, @NonNull Group views) {
    this.rootView = rootView;
    this.dateTv = dateTv;
    this.image = image;
    this.locationTv = locationTv;
    this.lockBgIv = lockBgIv;
    this.lockIv = lockIv;
    this.message = message;
    this.progress = progress;
    this.typeBgIv = typeBgIv;
    this.typeIconIv = typeIconIv;
    this.views = views;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }
}
