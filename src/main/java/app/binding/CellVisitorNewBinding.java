package app.binding;

import android.view.View;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import com.google.android.material.imageview.ShapeableImageView;

/** View binding of res/layout/cell_visitor_new.xml (one visitor cell); built by VisitorsAdapter from the looked-up views. */
public final class CellVisitorNewBinding implements ViewBinding {
  @NonNull public final ConstraintLayout rootView;
  @NonNull public final ShapeableImageView picture;
  @NonNull public final TextView visitorsNameTv;
  @NonNull public final TextView visitorsTv;

  public CellVisitorNewBinding(@NonNull ConstraintLayout rootView, @NonNull ShapeableImageView picture, @NonNull TextView visitorsNameTv, @NonNull TextView visitorsTv) {
    this.rootView = rootView;
    this.picture = picture;
    this.visitorsNameTv = visitorsNameTv;
    this.visitorsTv = visitorsTv;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }
}
