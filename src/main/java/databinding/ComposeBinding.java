package databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import com.google.android.material.appbar.MaterialToolbar;
import de.tallator.bibflirt.R;
import org.jetbrains.annotations.NotNull;

/**
 * The compose screens' frame (layout activity_compose), built by ComposeBaseBindingFactory from
 * views it looked up itself: the toolbar with its title and the continue (next) button, the
 * character counter and the container of the note editor.
 */
public final class ComposeBinding implements ViewBinding {

    @NotNull
    public final ConstraintLayout rootView;

    @NotNull
    public final Button continueBtn;

    @NotNull
    public final TextView titleTv;

    @NotNull
    public final MaterialToolbar toolbar;

    public ComposeBinding(@NotNull ConstraintLayout rootView, @NotNull Button continueBtn,
            @NotNull TextView titleTv, @NotNull MaterialToolbar toolbar) {
        this.rootView = rootView;
        this.continueBtn = continueBtn;
        this.titleTv = titleTv;
        this.toolbar = toolbar;
    }

    @NotNull
    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /** The toolbar's title. */
    @NotNull
    public TextView getToolbarTitle() {
        return titleTv;
    }

    /** The toolbar's action button: continue / send. */
    @NotNull
    public Button getToolbarBtnAction() {
        return continueBtn;
    }

    @NotNull
    public Button getNext() {
        return continueBtn;
    }

    /** The character counter below the toolbar. */
    @NotNull
    public TextView getCharLimit() {
        return rootView.findViewById(R.id.charLimit);
    }
}
