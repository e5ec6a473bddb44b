package app.binding;

import android.view.View;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import com.google.android.material.imageview.ShapeableImageView;

/** View binding of res/layout/winked_you_item.xml (one wink cell); built by BriteDorAdapter from the looked-up views. */
public final class BriteDorItemBinding implements ViewBinding {
  @NonNull public final ConstraintLayout rootView;
  @NonNull public final ShapeableImageView picture;
  @NonNull public final TextView winkerNameTv;
  @NonNull public final TextView winkerTv;

  public BriteDorItemBinding(@NonNull ConstraintLayout rootView, @NonNull ShapeableImageView picture, @NonNull TextView winkerNameTv, @NonNull TextView winkerTv) {
    this.rootView = rootView;
    this.picture = picture;
    this.winkerNameTv = winkerNameTv;
    this.winkerTv = winkerTv;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }
}
