package databinding;

import android.view.View;
import androidx.viewbinding.ViewBinding;
import de.tallator.bibflirt.ui.common.SquaredImageView;
import org.jetbrains.annotations.NotNull;

/**
 * A Facebook photo cell (layout cell_pick_picture): the square image is both root and picture; variant is kept for the caller.
 */
public final class PictureBinding implements ViewBinding {

    @NotNull
    public final SquaredImageView rootView;

    @NotNull
    public final SquaredImageView picture;

    public final int variant;

    public PictureBinding(@NotNull SquaredImageView rootView, @NotNull SquaredImageView picture, int variant) {
        this.variant = variant;
        this.rootView = rootView;
        this.picture = picture;
    }

    @Override @NotNull
    public SquaredImageView getRoot() {
        return rootView;
    }
}
