package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;
import org.jetbrains.annotations.NotNull;

/**
 * The block-user dialog (layout dialogfragment_block_user), built by BlockUserDialogFragment from views it looked up itself.
 */
public final class DialogBlockUserBinding implements ViewBinding {

    @NotNull
    public final FrameLayout rootView;

    @NotNull
    public final Button blockBtn;

    @NotNull
    public final TextView blockDescription;

    @NotNull
    public final TextView blockTitle;

    @NotNull
    public final Button cancelBtn;

    @NotNull
    public final ImageView closeBtn;

    public DialogBlockUserBinding(@NotNull FrameLayout rootView, @NotNull Button blockBtn, @NotNull TextView blockDescription, @NotNull TextView blockTitle, @NotNull Button cancelBtn, @NotNull ImageView closeBtn) {
        this.rootView = rootView;
        this.blockBtn = blockBtn;
        this.blockDescription = blockDescription;
        this.blockTitle = blockTitle;
        this.cancelBtn = cancelBtn;
        this.closeBtn = closeBtn;
    }

    @Override @NotNull
    public FrameLayout getRoot() {
        return rootView;
    }
}
