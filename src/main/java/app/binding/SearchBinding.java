package app.binding;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import com.google.android.material.appbar.MaterialToolbar;
import org.jetbrains.annotations.NotNull;

/**
 * The city search screen (layout activity_search), built by SearchActivity from the views it looked up itself.
 */
public final class SearchBinding implements ViewBinding {

    @NotNull
    public final ConstraintLayout rootView;

    @NotNull
    public final ImageView clearIv;

    @NotNull
    public final EditText inputEt;

    @NotNull
    public final MaterialToolbar toolbar;

    public SearchBinding(@NotNull ConstraintLayout rootView, @NotNull ImageView clearIv, @NotNull EditText inputEt, @NotNull MaterialToolbar toolbar) {
        this.rootView = rootView;
        this.clearIv = clearIv;
        this.inputEt = inputEt;
        this.toolbar = toolbar;
    }

    @Override @NotNull
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
