package binding;

import android.widget.Button;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import com.google.android.material.imageview.ShapeableImageView;

/** View binding of res/layout/activity_add_picture.xml; built by AddPictureActivity from its own lookups. */
public final class ActivityAddPictureBinding implements ViewBinding {
  @NonNull public final ConstraintLayout rootView;
  @NonNull public final Button actionBtn;
  @NonNull public final ShapeableImageView image;
  @NonNull public final ShapeableImageView ringInner;
  @NonNull public final ShapeableImageView ringOuter;

  public ActivityAddPictureBinding(@NonNull ConstraintLayout rootView, @NonNull Button actionBtn,
      @NonNull ShapeableImageView image, @NonNull ShapeableImageView ringInner,
      @NonNull ShapeableImageView ringOuter) {
    this.rootView = rootView;
    this.actionBtn = actionBtn;
    this.image = image;
    this.ringInner = ringInner;
    this.ringOuter = ringOuter;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }
}
