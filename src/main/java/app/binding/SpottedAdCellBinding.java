/*
 * Inflates the cell_spotted_ad layout for a RecyclerView row and binds the views of an ad card.
 * These are the title and body texts, the call-to-action button, icon and image, a VideoView with
 * its container FrameLayout, and a header FrameLayout. inflate checks eleven IDs in a fixed order
 * and throws a NullPointerException carrying the resource name of the first one missing. Otherwise
 * it returns the binding, whose getRoot is the card root; that root also serves as the card field.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;

import de.tallator.bibflirt.R;

import ui.RootBinding;
import util.ViewUtils;

public final class SpottedAdCellBinding implements RootBinding {
  @NonNull
  public final MaterialCardView rootView;

  @NonNull
  public final TextView adBody;

  @NonNull
  public final Button adCta;

  @NonNull
  public final ImageView adIcon;

  @NonNull
  public final ImageView adImage;

  @NonNull
  public final TextView adTitle;

  @NonNull
  public final VideoView adVideo;

  @NonNull
  public final FrameLayout adVideoContainer;

  /**
   * Set by inflate to the same object as rootView.
   */
  @NonNull
  public final MaterialCardView card;

  @NonNull
  public final FrameLayout header;

  public SpottedAdCellBinding(@NonNull MaterialCardView rootView, @NonNull TextView adBody,
      @NonNull Button adCta, @NonNull ImageView adIcon, @NonNull ImageView adImage,
      @NonNull TextView adTitle, @NonNull VideoView adVideo,
      @NonNull FrameLayout adVideoContainer, @NonNull MaterialCardView card,
      @NonNull FrameLayout header) {
    this.rootView = rootView;
    this.adBody = adBody;
    this.adCta = adCta;
    this.adIcon = adIcon;
    this.adImage = adImage;
    this.adTitle = adTitle;
    this.adVideo = adVideo;
    this.adVideoContainer = adVideoContainer;
    this.card = card;
    this.header = header;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

  @NonNull
  public static SpottedAdCellBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull RecyclerView parent) {
    // The RecyclerView parent supplies layout params; with attachToRoot false the view is not
    // added to it here.
    View rootView = inflater.inflate(R.layout.cell_spotted_ad, parent, false);
    int id;
    // Every lookup that comes back null breaks here to the throw, with id still set to the ID
    // being sought; for example, a layout without adVideo reports id/adVideo.
    missingId: {
      id = R.id.adBody;
      TextView adBody = (TextView) ViewUtils.findChildViewById(rootView, id);
      if (adBody == null) {
        break missingId;
      }

      id = R.id.adCta;
      Button adCta = (Button) ViewUtils.findChildViewById(rootView, id);
      if (adCta == null) {
        break missingId;
      }

      id = R.id.adIcon;
      ImageView adIcon = (ImageView) ViewUtils.findChildViewById(rootView, id);
      if (adIcon == null) {
        break missingId;
      }

      // adId must exist as well; its absence ends inflate with that ID.
      id = R.id.adId;
      TextView adId = (TextView) ViewUtils.findChildViewById(rootView, id);
      if (adId == null) {
        break missingId;
      }

      id = R.id.adImage;
      ImageView adImage = (ImageView) ViewUtils.findChildViewById(rootView, id);
      if (adImage == null) {
        break missingId;
      }

      id = R.id.adTitle;
      TextView adTitle = (TextView) ViewUtils.findChildViewById(rootView, id);
      if (adTitle == null) {
        break missingId;
      }

      id = R.id.adVideo;
      // The cast requires a VideoView; another view type under adVideo throws ClassCastException
      // instead of the missing-ID error.
      VideoView adVideo = (VideoView) ViewUtils.findChildViewById(rootView, id);
      if (adVideo == null) {
        break missingId;
      }

      id = R.id.adVideoContainer;
      FrameLayout adVideoContainer = (FrameLayout) ViewUtils.findChildViewById(rootView, id);
      if (adVideoContainer == null) {
        break missingId;
      }

      // The root is reused as card with no lookup, so card never causes a missing-ID error.
      MaterialCardView card = (MaterialCardView) rootView;

      id = R.id.header;
      FrameLayout header = (FrameLayout) ViewUtils.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      // mapIv and moreBtn are required too; a layout lacking either fails at that ID.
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

      return new SpottedAdCellBinding((MaterialCardView) rootView, adBody, adCta, adIcon, adImage,
          adTitle, adVideo, adVideoContainer, card, header);
    }
    // The numeric ID is turned into its package:type/entry resource name, so the message shows
    // which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
