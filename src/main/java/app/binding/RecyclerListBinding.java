/*
 * Holds the views of a list screen under a FrameLayout root. They include a recycler view, a
 * swipe-refresh layout and its refresh header, an empty-state block, a loading view, a linear
 * progress indicator and a load-more control. bind takes an already inflated tree and resolves
 * twelve children by id in a fixed order. It stops at the first missing child and reports its
 * resource name. The constructor is called only when all twelve are found, so every field of a
 * binding built by bind refers to a view.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.google.android.material.progressindicator.LinearProgressIndicator;

import org.jetbrains.annotations.NotNull;

import de.tallator.bibflirt.R;
import de.tallator.bibflirt.ui.common.HyperRecyclerView;
import de.tallator.bibflirt.ui.common.swiperefresh.CustomRefreshHead;
import de.tallator.bibflirt.ui.common.swiperefresh.CustomSwipeRefreshLayout;
import androidx.viewbinding.ViewBindings;

public final class RecyclerListBinding implements ViewBinding {

    @NotNull
    public final FrameLayout root;

    @NotNull
    public final LinearLayout emptyView;

    @NotNull
    public final TextView emptyViewSubtitle;

    @NotNull
    public final TextView emptyViewTitle;

    @NotNull
    public final ImageView loadingAnimationImage;

    @NotNull
    public final FrameLayout loadingView;

    /**
     * Typed FrameLayout although named as a button; the Button view is moreItemsBtnText.
     */
    @NotNull
    public final FrameLayout moreItemsBtn;

    @NotNull
    public final Button moreItemsBtnText;

    @NotNull
    public final LinearProgressIndicator progressIndicator;

    @NotNull
    public final HyperRecyclerView recyclerView;

    @NotNull
    public final CustomRefreshHead refreshHead;

    @NotNull
    public final FrameLayout refreshHeadContainer;

    /**
     * Filled from the id srl, the only child whose field name differs from its layout id.
     */
    @NotNull
    public final CustomSwipeRefreshLayout swipeRefreshLayout;

    /**
     * Parameter order matches bind's lookup order; the first parameter is named rootView but
     * stored in root.
     */
    public RecyclerListBinding(@NotNull FrameLayout rootView, @NotNull LinearLayout emptyView,
                               @NotNull TextView emptyViewSubtitle, @NotNull TextView emptyViewTitle,
                               @NotNull ImageView loadingAnimationImage,
                               @NotNull FrameLayout loadingView, @NotNull FrameLayout moreItemsBtn,
                               @NotNull Button moreItemsBtnText,
                               @NotNull LinearProgressIndicator progressIndicator,
                               @NotNull HyperRecyclerView recyclerView,
                               @NotNull CustomRefreshHead refreshHead,
                               @NotNull FrameLayout refreshHeadContainer,
                               @NotNull CustomSwipeRefreshLayout swipeRefreshLayout) {
        this.root = rootView;
        this.emptyView = emptyView;
        this.emptyViewSubtitle = emptyViewSubtitle;
        this.emptyViewTitle = emptyViewTitle;
        this.loadingAnimationImage = loadingAnimationImage;
        this.loadingView = loadingView;
        this.moreItemsBtn = moreItemsBtn;
        this.moreItemsBtnText = moreItemsBtnText;
        this.progressIndicator = progressIndicator;
        this.recyclerView = recyclerView;
        this.refreshHead = refreshHead;
        this.refreshHeadContainer = refreshHeadContainer;
        this.swipeRefreshLayout = swipeRefreshLayout;
    }

    @Override @NotNull
    public View getRoot() {
        return root;
    }

    /**
     * rootView must be a FrameLayout; a tree whose top view has another type passes every lookup
     * and then throws ClassCastException at the final cast.
     */
    public static RecyclerListBinding bind(@NotNull View rootView) {
        // Every required child is looked up in turn; the first missing one is named in the exception.
        int id;
        missingId: {
            // Lookups run in alphabetical order of id name, which is also the constructor's
            // parameter order; keep both orders in step when adding a view.
            id = R.id.emptyView;
            LinearLayout emptyView = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (emptyView == null) {
                break missingId;
            }

            id = R.id.emptyViewSubtitle;
            TextView emptyViewSubtitle = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (emptyViewSubtitle == null) {
                break missingId;
            }

            id = R.id.emptyViewTitle;
            TextView emptyViewTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (emptyViewTitle == null) {
                break missingId;
            }

            id = R.id.loadingAnimationImage;
            ImageView loadingAnimationImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (loadingAnimationImage == null) {
                break missingId;
            }

            id = R.id.loadingView;
            FrameLayout loadingView = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
            if (loadingView == null) {
                break missingId;
            }

            id = R.id.moreItemsBtn;
            FrameLayout moreItemsBtn = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
            if (moreItemsBtn == null) {
                break missingId;
            }

            id = R.id.moreItemsBtnText;
            Button moreItemsBtnText = (Button) ViewBindings.findChildViewById(rootView, id);
            if (moreItemsBtnText == null) {
                break missingId;
            }

            id = R.id.progressIndicator;
            LinearProgressIndicator progressIndicator = (LinearProgressIndicator) ViewBindings.findChildViewById(rootView, id);
            if (progressIndicator == null) {
                break missingId;
            }

            id = R.id.recyclerView;
            // A view of another class under this id fails the cast with ClassCastException instead
            // of being reported as missing.
            HyperRecyclerView recyclerView = (HyperRecyclerView) ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            id = R.id.refreshHead;
            CustomRefreshHead refreshHead = (CustomRefreshHead) ViewBindings.findChildViewById(rootView, id);
            if (refreshHead == null) {
                break missingId;
            }

            id = R.id.refreshHeadContainer;
            FrameLayout refreshHeadContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
            if (refreshHeadContainer == null) {
                break missingId;
            }

            id = R.id.srl;
            CustomSwipeRefreshLayout swipeRefreshLayout = (CustomSwipeRefreshLayout) ViewBindings.findChildViewById(rootView, id);
            if (swipeRefreshLayout == null) {
                break missingId;
            }

            return new RecyclerListBinding((FrameLayout) rootView, emptyView, emptyViewSubtitle,
                    emptyViewTitle, loadingAnimationImage, loadingView, moreItemsBtn,
                    moreItemsBtnText, progressIndicator, recyclerView, refreshHead,
                    refreshHeadContainer, swipeRefreshLayout);
        }
        // Example: with the first eleven views present but no srl view, id equals R.id.srl here,
        // so the message names srl, not swipeRefreshLayout.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
