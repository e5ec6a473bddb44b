/*
 * Holds five child views (three TextViews, an ImageView and an ImageButton) under either a
 * FrameLayout or a ConstraintLayout root. Two constructors, chosen by the root's type, record in
 * variant which one was used, and getRoot casts back to that type. The static bind method takes an
 * existing view tree and finds the five children by id. It always builds the FrameLayout form. A
 * missing child aborts with an exception that names its id.
 */
package app.binding;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import org.jetbrains.annotations.NotNull;

import de.tallator.bibflirt.R;
import androidx.viewbinding.ViewBindings;

public final class NewlyMetBinding implements ViewBinding {
    // Tells which layout built this binding and so which type the root view has.
    public final int variant;
    /**
     * ViewGroup so both root types fit; only getRoot narrows it, using variant.
     */
    public final ViewGroup root;
    public final TextView cityTv;
    public final ImageView mapIv;
    public final TextView newlyMetTv;
    public final TextView timeTv;
    public final ImageButton moreBtn;

    /**
     * This constructor takes moreBtn before newlyMetTv and timeTv, while the ConstraintLayout
     * constructor below takes it last; check the argument order when switching between them.
     */
    public NewlyMetBinding(FrameLayout root, TextView cityTv, ImageView mapIv, ImageButton moreBtn,
                           TextView newlyMetTv, TextView timeTv) {
        variant = 1;
        this.root = root;
        this.cityTv = cityTv;
        this.mapIv = mapIv;
        this.moreBtn = moreBtn;
        this.newlyMetTv = newlyMetTv;
        this.timeTv = timeTv;
    }

    public static NewlyMetBinding bind(@NotNull View rootView) {
        // Every required child is looked up in turn; the first missing one is named in the exception.
        int id;
        missingId: {
            id = R.id.cityTv;
            TextView cityTv = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (cityTv == null) {
                break missingId;
            }

            id = R.id.mapIv;
            ImageView mapIv = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (mapIv == null) {
                break missingId;
            }

            id = R.id.moreBtn;
            ImageButton moreBtn = (ImageButton) ViewBindings.findChildViewById(rootView, id);
            if (moreBtn == null) {
                break missingId;
            }

            id = R.id.newlyMetTv;
            TextView newlyMetTv = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (newlyMetTv == null) {
                break missingId;
            }

            id = R.id.timeTv;
            TextView timeTv = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (timeTv == null) {
                break missingId;
            }

            // Always uses the FrameLayout constructor, so a root of any other type throws
            // ClassCastException here, and every binding built by bind has variant 1.
            return new NewlyMetBinding((FrameLayout) rootView, cityTv, mapIv, moreBtn, newlyMetTv,
                    timeTv);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @Override @NotNull
    public View getRoot() {
        switch (variant) {
            case 0: return (ConstraintLayout) root;
            default:return (FrameLayout) root;
        }
    }

    /**
     * Sets variant 0 so getRoot returns the root as a ConstraintLayout; bind does not call this
     * constructor.
     */
    public NewlyMetBinding(ConstraintLayout root, TextView cityTv, ImageView mapIv, TextView newlyMetTv,
                           TextView timeTv, ImageButton moreBtn) {
        variant = 0;
        this.root = root;
        this.cityTv = cityTv;
        this.mapIv = mapIv;
        this.newlyMetTv = newlyMetTv;
        this.timeTv = timeTv;
        this.moreBtn = moreBtn;
    }
}
