/*
 * Holds typed references to the views of a dialog layout: a FrameLayout root, one Button, two
 * TextViews and five ImageViews named star1 to star5. The static inflate method builds the view
 * tree from the layout resource and looks up each child by id in a fixed order. It calls the
 * constructor only when every lookup succeeds. The first missing child stops the search and is
 * reported by its resource name. getRoot and getRootLayout both hand back the same frame.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import de.tallator.bibflirt.R;
import androidx.viewbinding.ViewBindings;

public final class AppRaterDialogBinding implements ViewBinding {

    @NotNull
    public final FrameLayout rootLayout;

    @NotNull
    public final Button actionBtn;

    @NotNull
    public final TextView messageTv;

    @NotNull
    public final ImageView star1;

    @NotNull
    public final ImageView star2;

    @NotNull
    public final ImageView star3;

    @NotNull
    public final ImageView star4;

    @NotNull
    public final ImageView star5;

    @NotNull
    public final TextView titleTv;

    public AppRaterDialogBinding(@NotNull FrameLayout rootLayout, @NotNull Button actionBtn,
                                 @NotNull TextView messageTv, @NotNull ImageView star1,
                                 @NotNull ImageView star2, @NotNull ImageView star3,
                                 @NotNull ImageView star4, @NotNull ImageView star5,
                                 @NotNull TextView titleTv) {
        this.rootLayout = rootLayout;
        this.actionBtn = actionBtn;
        this.messageTv = messageTv;
        this.star1 = star1;
        this.star2 = star2;
        this.star3 = star3;
        this.star4 = star4;
        this.star5 = star5;
        this.titleTv = titleTv;
    }

    @NotNull
    public FrameLayout getRootLayout() {
        // Returns the same object as getRoot, but typed as FrameLayout so callers need no cast.
        return rootLayout;
    }

    @Override @NotNull
    public View getRoot() {
        return rootLayout;
    }

    @NotNull
    public static AppRaterDialogBinding inflate(@NotNull LayoutInflater inflater,
                                                @Nullable ViewGroup parent) {
        // attachToRoot is false, so parent, when given, only supplies layout parameters and the
        // new tree is not added to it; attaching is left to the caller.
        View root = inflater.inflate(R.layout.dialogfragment_apprater, parent, false);
        // Reassigned before each lookup so that, after a break, it still holds the id that failed.
        int id;
        missingId: {
            id = R.id.actionBtn;
            // A view found under this id but of another type makes this cast throw
            // ClassCastException instead of reaching the null check.
            Button actionBtn = (Button) ViewBindings.findChildViewById(root, id);
            if (actionBtn == null) {
                break missingId;
            }

            id = com.yalantis.ucrop.R.id.message;
            TextView messageTv = (TextView) ViewBindings.findChildViewById(root, id);
            if (messageTv == null) {
                break missingId;
            }

            id = R.id.star1;
            ImageView star1 = (ImageView) ViewBindings.findChildViewById(root, id);
            if (star1 == null) {
                break missingId;
            }

            id = R.id.star2;
            ImageView star2 = (ImageView) ViewBindings.findChildViewById(root, id);
            if (star2 == null) {
                break missingId;
            }

            id = R.id.star3;
            ImageView star3 = (ImageView) ViewBindings.findChildViewById(root, id);
            if (star3 == null) {
                break missingId;
            }

            id = R.id.star4;
            ImageView star4 = (ImageView) ViewBindings.findChildViewById(root, id);
            if (star4 == null) {
                break missingId;
            }

            id = R.id.star5;
            ImageView star5 = (ImageView) ViewBindings.findChildViewById(root, id);
            if (star5 == null) {
                break missingId;
            }

            id = R.id.titleTv;
            TextView titleTv = (TextView) ViewBindings.findChildViewById(root, id);
            if (titleTv == null) {
                break missingId;
            }

            // The cast requires the layout's top view to be a FrameLayout; any other type throws
            // ClassCastException here, after all eight children were found.
            return new AppRaterDialogBinding((FrameLayout) root, actionBtn, messageTv, star1, star2,
                    star3, star4, star5, titleTv);
        }
        // Example: if star1 to star3 are found but star4 is missing, id still equals R.id.star4,
        // so the message ends with that id's full resource name in package:id/entry form; star5
        // and titleTv are never checked in that run.
        String missingId = root.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
