package databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import com.google.android.material.divider.MaterialDivider;
import org.jetbrains.annotations.NotNull;

/**
 * A Facebook album row (layout cell_pick_album), built by AlbumListAdapter from the views it looked up itself.
 */
public final class CellPickAlbumBinding implements ViewBinding {

    @NotNull
    public final ConstraintLayout rootView;

    @NotNull
    public final MaterialDivider divider;

    @NotNull
    public final ImageView picture;

    @NotNull
    public final TextView subtitle;

    @NotNull
    public final TextView title;

    public CellPickAlbumBinding(@NotNull ConstraintLayout rootView, @NotNull MaterialDivider divider, @NotNull ImageView picture, @NotNull TextView subtitle, @NotNull TextView title) {
        this.rootView = rootView;
        this.divider = divider;
        this.picture = picture;
        this.subtitle = subtitle;
        this.title = title;
    }

    @Override @NotNull
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
