package databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.progressindicator.CircularProgressIndicator;

import org.jetbrains.annotations.NotNull;

import de.tallator.bibflirt.R;

/**
 * The Facebook album list and photo grid (layout fragment_pick_picture_album): a list and its
 * loading indicator.
 */
public final class FragmentPickPictureAlbumBinding implements ViewBinding {

    @NotNull
    public final FrameLayout rootView;

    @NotNull
    public final CircularProgressIndicator progressIndicator;

    @NotNull
    public final RecyclerView recyclerView;

    public FragmentPickPictureAlbumBinding(@NotNull FrameLayout rootView, @NotNull CircularProgressIndicator progressIndicator,
                                           @NotNull RecyclerView recyclerView) {
        this.rootView = rootView;
        this.progressIndicator = progressIndicator;
        this.recyclerView = recyclerView;
    }

    @Override @NotNull
    public FrameLayout getRoot() {
        return rootView;
    }

    /** Binds an inflated fragment_pick_picture_album; throws naming the first missing view. */
    @NotNull
    public static FragmentPickPictureAlbumBinding bind(@NotNull View rootView) {
        CircularProgressIndicator progressIndicator = ViewBindings.findChildViewById(rootView, R.id.progressIndicator);
        if (progressIndicator == null) {
            throw new NullPointerException("Missing required view with ID: progressIndicator");
        }
        RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, R.id.recyclerView);
        if (recyclerView == null) {
            throw new NullPointerException("Missing required view with ID: recyclerView");
        }
        return new FragmentPickPictureAlbumBinding((FrameLayout) rootView, progressIndicator, recyclerView);
    }
}
