package databinding;

import android.view.View;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import com.google.android.material.appbar.MaterialToolbar;
import org.jetbrains.annotations.NotNull;

/**
 * The licences screen (layout activity_licenses), built by LicensesBindingFactory from views it looked up itself.
 */
public final class ActivityLicensesBinding implements ViewBinding {

    @NotNull
    public final ConstraintLayout rootView;

    @NotNull
    public final RecyclerView list;

    @NotNull
    public final TextView titleTv;

    @NotNull
    public final MaterialToolbar toolbar;

    public ActivityLicensesBinding(@NotNull ConstraintLayout rootView, @NotNull RecyclerView list, @NotNull TextView titleTv, @NotNull MaterialToolbar toolbar) {
        this.rootView = rootView;
        this.list = list;
        this.titleTv = titleTv;
        this.toolbar = toolbar;
    }

    @Override @NotNull
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
