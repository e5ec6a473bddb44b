package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.imageview.ShapeableImageView;

import de.tallator.bibflirt.ui.common.ViewReasons;

/**
 * Written for the build: the binding of one own-note row (layout cell_my_love_note), which
 * MyNotesAdapter builds itself from the views it looks up.
 */
public final class MyNotesBinding implements ViewBinding {
    @NonNull public final ConstraintLayout root;
    @NonNull public final NewlyMetBinding header;
    @NonNull public final ShapeableImageView likeIv0;
    @NonNull public final ShapeableImageView likeIv1;
    @NonNull public final ShapeableImageView likeIv2;
    @NonNull public final ShapeableImageView likeIvMe;
    @NonNull public final TextView likesTv;
    @NonNull public final TextView noteTv;
    @NonNull public final TextView noteTypeTv;
    @NonNull public final ImageView shareBtn;
    @NonNull public final Space space;
    @NonNull public final TextView statusTv;
    @NonNull public final TextView trashTv;
    @NonNull public final ViewReasons viewReasons;
    /** Where the reasons reveal starts (ShowReasonsClick): the status text that opens them. */
    @NonNull public final View revealAnchor;

    public MyNotesBinding(@NonNull ConstraintLayout root, @NonNull NewlyMetBinding header,
            @NonNull ShapeableImageView likeIv0, @NonNull ShapeableImageView likeIv1,
            @NonNull ShapeableImageView likeIv2, @NonNull ShapeableImageView likeIvMe,
            @NonNull TextView likesTv, @NonNull TextView noteTv, @NonNull TextView noteTypeTv,
            @NonNull ImageView shareBtn, @NonNull Space space, @NonNull TextView statusTv,
            @NonNull TextView trashTv, @NonNull ViewReasons viewReasons) {
        this.root = root;
        this.header = header;
        this.likeIv0 = likeIv0;
        this.likeIv1 = likeIv1;
        this.likeIv2 = likeIv2;
        this.likeIvMe = likeIvMe;
        this.likesTv = likesTv;
        this.noteTv = noteTv;
        this.noteTypeTv = noteTypeTv;
        this.shareBtn = shareBtn;
        this.space = space;
        this.statusTv = statusTv;
        this.trashTv = trashTv;
        this.viewReasons = viewReasons;
        this.revealAnchor = statusTv;
    }

    @Override
    @NonNull
    public View getRoot() {
        return root;
    }
}
