package app.binding;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.appbar.MaterialToolbar;

/**
 * Written for the build: the binding of activity_place_picker, which PlacePickerActivity builds
 * itself from the views it looks up.
 */
public final class ActivityPlacePickerBinding implements ViewBinding {
    @NonNull public final ConstraintLayout root;
    @NonNull public final ImageView clearIv;
    @NonNull public final EditText inputEt;
    @NonNull public final ProgressBar progress;
    @NonNull public final RecyclerView recyclerView;
    @NonNull public final MaterialToolbar toolbar;

    public ActivityPlacePickerBinding(@NonNull ConstraintLayout root, @NonNull ImageView clearIv,
            @NonNull EditText inputEt, @NonNull ProgressBar progress,
            @NonNull RecyclerView recyclerView, @NonNull MaterialToolbar toolbar) {
        this.root = root;
        this.clearIv = clearIv;
        this.inputEt = inputEt;
        this.progress = progress;
        this.recyclerView = recyclerView;
        this.toolbar = toolbar;
    }

    @Override
    @NonNull
    public View getRoot() {
        return root;
    }
}
