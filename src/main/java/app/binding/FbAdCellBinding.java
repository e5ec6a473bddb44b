/*
 * Inflates the cell_fb_ad layout for a RecyclerView row and collects its ad views into final
 * fields: the MediaView icon and media, the text fields, the call-to-action button and the
 * AdChoices container. inflate looks up each required ID in a fixed order. It either builds the
 * binding or throws with the resource name of the first ID it cannot find. getRoot then hands the
 * card root to RootBinding callers. The constructor stores whatever it receives, so a caller that
 * bypasses inflate gets none of these presence checks.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.MediaView;
import com.google.android.material.card.MaterialCardView;

import de.tallator.bibflirt.R;

import ui.RootBinding;
import util.ViewUtils;

public final class FbAdCellBinding implements RootBinding {
  @NonNull
  public final MaterialCardView rootView;

  @NonNull
  public final TextView adBody;

  @NonNull
  public final FrameLayout adChoicesContainer;

  @NonNull
  public final Button adCta;

  @NonNull
  public final MediaView adIcon;

  @NonNull
  public final TextView adId;

  @NonNull
  public final MediaView adMedia;

  @NonNull
  public final TextView adSocialContext;

  @NonNull
  public final TextView adSponsored;

  @NonNull
  public final TextView adTitle;

  /**
   * Set by inflate to the same object as rootView, since both come from the inflated root cast to
   * MaterialCardView.
   */
  @NonNull
  public final MaterialCardView card;

  public FbAdCellBinding(@NonNull MaterialCardView rootView, @NonNull TextView adBody,
      @NonNull FrameLayout adChoicesContainer, @NonNull Button adCta, @NonNull MediaView adIcon,
      @NonNull TextView adId, @NonNull MediaView adMedia, @NonNull TextView adSocialContext,
      @NonNull TextView adSponsored, @NonNull TextView adTitle, @NonNull MaterialCardView card) {
    this.rootView = rootView;
    this.adBody = adBody;
    this.adChoicesContainer = adChoicesContainer;
    this.adCta = adCta;
    this.adIcon = adIcon;
    this.adId = adId;
    this.adMedia = adMedia;
    this.adSocialContext = adSocialContext;
    this.adSponsored = adSponsored;
    this.adTitle = adTitle;
    this.card = card;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

  @NonNull
  public static FbAdCellBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull RecyclerView parent) {
    // The RecyclerView supplies layout params for the row, while attachToRoot false leaves adding
    // the view to the RecyclerView itself.
    View rootView = inflater.inflate(R.layout.cell_fb_ad, parent, false);
    // id always holds the ID tried last, so a break out of the labeled block reports exactly the
    // view that was not found.
    int id;
    // Each lookup that returns null breaks out of this block to the throw below; reaching the
    // return means every listed ID resolved.
    missingId: {
      id = R.id.adBody;
      // The cast assumes the layout declares adBody as a TextView; a view of another type fails
      // with ClassCastException rather than the missing-ID error.
      TextView adBody = (TextView) ViewUtils.findChildViewById(rootView, id);
      if (adBody == null) {
        break missingId;
      }

      id = R.id.adChoicesContainer;
      FrameLayout adChoicesContainer = (FrameLayout) ViewUtils.findChildViewById(rootView, id);
      if (adChoicesContainer == null) {
        break missingId;
      }

      id = R.id.adCta;
      Button adCta = (Button) ViewUtils.findChildViewById(rootView, id);
      if (adCta == null) {
        break missingId;
      }

      id = R.id.adIcon;
      MediaView adIcon = (MediaView) ViewUtils.findChildViewById(rootView, id);
      if (adIcon == null) {
        break missingId;
      }

      id = R.id.adId;
      TextView adId = (TextView) ViewUtils.findChildViewById(rootView, id);
      if (adId == null) {
        break missingId;
      }

      id = R.id.adMedia;
      MediaView adMedia = (MediaView) ViewUtils.findChildViewById(rootView, id);
      if (adMedia == null) {
        break missingId;
      }

      id = R.id.adSocialContext;
      TextView adSocialContext = (TextView) ViewUtils.findChildViewById(rootView, id);
      if (adSocialContext == null) {
        break missingId;
      }

      id = R.id.adSponsored;
      TextView adSponsored = (TextView) ViewUtils.findChildViewById(rootView, id);
      if (adSponsored == null) {
        break missingId;
      }

      id = R.id.adTitle;
      TextView adTitle = (TextView) ViewUtils.findChildViewById(rootView, id);
      if (adTitle == null) {
        break missingId;
      }

      // The root itself serves as card, so no lookup is needed and card can never cause a
      // missing-ID error; a root that is not a MaterialCardView throws ClassCastException here.
      MaterialCardView card = (MaterialCardView) rootView;

      // header, mapIv and moreBtn are required as well, so a layout missing any of them fails with
      // that ID's name.
      id = R.id.header;
      FrameLayout header = (FrameLayout) ViewUtils.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.mapIv;
      ImageView mapIv = (ImageView) ViewUtils.findChildViewById(rootView, id);
      if (mapIv == null) {
        break missingId;
      }

      id = R.id.moreBtn;
      ImageButton moreBtn = (ImageButton) ViewUtils.findChildViewById(rootView, id);
      if (moreBtn == null) {
        break missingId;
      }

      return new FbAdCellBinding((MaterialCardView) rootView, adBody, adChoicesContainer, adCta,
          adIcon, adId, adMedia, adSocialContext, adSponsored, adTitle, card);
    }
    // getResourceName turns the numeric ID into its package:type/entry name, so a missing adCta,
    // for example, yields a message ending in id/adCta.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
