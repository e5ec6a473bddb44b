package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;
import org.jetbrains.annotations.NotNull;

/**
 * The warning dialog (layout dialogfragment_warning), built by WarningDialogFragment from views it looked up itself.
 */
public final class DialogWarningBinding implements ViewBinding {

    @NotNull
    public final FrameLayout rootView;

    @NotNull
    public final Button cancelBtn;

    @NotNull
    public final TextView description;

    @NotNull
    public final Button positiveBtn;

    @NotNull
    public final TextView title;

    public DialogWarningBinding(@NotNull FrameLayout rootView, @NotNull Button cancelBtn, @NotNull TextView description, @NotNull Button positiveBtn, @NotNull TextView title) {
        this.rootView = rootView;
        this.cancelBtn = cancelBtn;
        this.description = description;
        this.positiveBtn = positiveBtn;
        this.title = title;
    }

    @Override @NotNull
    public FrameLayout getRoot() {
        return rootView;
    }
}
