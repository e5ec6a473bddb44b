/*
 * Gives typed access to a list screen built on a FrameLayout root. It covers a swipe-refresh
 * layout with a custom refresh head, a recycler view, a loading view with an animation image, an
 * empty-state panel with a title and subtitle, a progress indicator and a more-items control. bind
 * resolves twelve child IDs in a fixed order, then casts the root and hands all thirteen views to
 * the constructor, which stores each one in a public final field. A missing child stops the walk
 * and throws with that child's resource name, so a partly filled binding is never returned.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.progressindicator.LinearProgressIndicator;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import de.tallator.bibflirt.R;
import de.tallator.bibflirt.ui.common.HyperRecyclerView;
import de.tallator.bibflirt.ui.common.swiperefresh.CustomRefreshHead;
import de.tallator.bibflirt.ui.common.swiperefresh.CustomSwipeRefreshLayout;
import viewutil.ViewFinder;

public final class RecyclerRefreshBinding2 implements ViewBinding {
  @NonNull
  public final FrameLayout root;

  @NonNull
  public final LinearLayout emptyView;

  @NonNull
  public final TextView emptyViewSubtitle;

  @NonNull
  public final TextView emptyViewTitle;

  @NonNull
  public final ImageView loadingAnimationImage;

  @NonNull
  public final FrameLayout loadingView;

  /**
   * moreItemsBtn is typed FrameLayout while moreItemsBtnText is the Button, so button-specific
   * calls such as setText belong on moreItemsBtnText.
   */
  @NonNull
  public final FrameLayout moreItemsBtn;

  @NonNull
  public final Button moreItemsBtnText;

  @NonNull
  public final LinearProgressIndicator progressIndicator;

  @NonNull
  public final HyperRecyclerView recyclerView;

  /**
   * refreshHead and refreshHeadContainer are separate lookups: the head is the CustomRefreshHead
   * view, and the container is a plain FrameLayout bound under its own ID.
   */
  @NonNull
  public final CustomRefreshHead refreshHead;

  @NonNull
  public final FrameLayout refreshHeadContainer;

  /**
   * The swipe-refresh layout, of the app's CustomSwipeRefreshLayout type; bind looks it up last.
   */
  @NonNull
  public final CustomSwipeRefreshLayout srl;

  /**
   * bind passes the views in exactly this parameter order, with the root first and then the
   * children in lookup order.
   */
  public RecyclerRefreshBinding2(@NonNull FrameLayout root, @NonNull LinearLayout emptyView,
      @NonNull TextView emptyViewSubtitle, @NonNull TextView emptyViewTitle,
      @NonNull ImageView loadingAnimationImage, @NonNull FrameLayout loadingView,
      @NonNull FrameLayout moreItemsBtn, @NonNull Button moreItemsBtnText,
      @NonNull LinearProgressIndicator progressIndicator, @NonNull HyperRecyclerView recyclerView,
      @NonNull CustomRefreshHead refreshHead, @NonNull FrameLayout refreshHeadContainer,
      @NonNull CustomSwipeRefreshLayout srl) {
    this.root = root;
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
    this.srl = srl;
  }

  @Override
  @NonNull
  public View getRoot() {
    return root;
  }

  /**
   * rootView is cast to FrameLayout only after all twelve lookups succeed, so a wrong root type
   * shows up as ClassCastException rather than as a missing-view error.
   */
  @NonNull
  public static RecyclerRefreshBinding2 bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its resource name.
    int id;
    missingId: {
      // This is the first check. Because the walk stops at the first null, a layout lacking both
      // emptyView and srl reports only emptyView.
      id = R.id.emptyView;
      LinearLayout emptyView = ViewFinder.findView(rootView, id);
      if (emptyView == null) {
        break missingId;
      }

      id = R.id.emptyViewSubtitle;
      TextView emptyViewSubtitle = ViewFinder.findView(rootView, id);
      if (emptyViewSubtitle == null) {
        break missingId;
      }

      id = R.id.emptyViewTitle;
      TextView emptyViewTitle = ViewFinder.findView(rootView, id);
      if (emptyViewTitle == null) {
        break missingId;
      }

      id = R.id.loadingAnimationImage;
      ImageView loadingAnimationImage = ViewFinder.findView(rootView, id);
      if (loadingAnimationImage == null) {
        break missingId;
      }

      id = R.id.loadingView;
      FrameLayout loadingView = ViewFinder.findView(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.moreItemsBtn;
      FrameLayout moreItemsBtn = ViewFinder.findView(rootView, id);
      if (moreItemsBtn == null) {
        break missingId;
      }

      id = R.id.moreItemsBtnText;
      Button moreItemsBtnText = ViewFinder.findView(rootView, id);
      if (moreItemsBtnText == null) {
        break missingId;
      }

      id = R.id.progressIndicator;
      LinearProgressIndicator progressIndicator = ViewFinder.findView(rootView, id);
      if (progressIndicator == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      HyperRecyclerView recyclerView = ViewFinder.findView(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.refreshHead;
      CustomRefreshHead refreshHead = ViewFinder.findView(rootView, id);
      if (refreshHead == null) {
        break missingId;
      }

      id = R.id.refreshHeadContainer;
      FrameLayout refreshHeadContainer = ViewFinder.findView(rootView, id);
      if (refreshHeadContainer == null) {
        break missingId;
      }

      id = R.id.srl;
      CustomSwipeRefreshLayout srl = ViewFinder.findView(rootView, id);
      if (srl == null) {
        break missingId;
      }

      return new RecyclerRefreshBinding2((FrameLayout) rootView, emptyView, emptyViewSubtitle,
          emptyViewTitle, loadingAnimationImage, loadingView, moreItemsBtn, moreItemsBtnText,
          progressIndicator, recyclerView, refreshHead, refreshHeadContainer, srl);
    }
    // getResourceName turns the numeric id into its package:id/name form. For example, a missing
    // srl reports the srl entry, because id was set to R.id.srl just before that lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
