/*
 * View binding for a Facebook Audience Network ad card. inflate inflates the cell_fb_ad layout,
 * optionally adds it to the parent, then looks up thirteen child views one after another in a
 * nested chain. The binding is returned only when every lookup succeeds. On the first failure the
 * chain falls through to a NullPointerException naming that view's resource. The root card is
 * returned by getRoot.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.ads.MediaView;
import com.google.android.material.card.MaterialCardView;

import de.tallator.bibflirt.R;

import layoutbinding.LayoutBinding;
import views.ViewLookup;

public final class CellFbAdBinding implements LayoutBinding {

    /**
     * Root card of the layout, returned by getRoot.
     */
    public final MaterialCardView adCard;

    public final TextView bodyText;

    /**
     * FrameLayout found under adChoicesContainer.
     */
    public final FrameLayout adChoicesContainer;

    public final Button ctaButton;

    /**
     * A MediaView like mediaView, but looked up under adIcon.
     */
    public final MediaView iconView;

    public final TextView idText;

    public final MediaView mediaView;

    public final TextView socialText;

    public final TextView sponsoredText;

    public final TextView titleText;

    /**
     * Set from the same root as adCard when built by inflate, so both fields name one object.
     */
    public final MaterialCardView cardRoot;

    /**
     * Stores eleven of its arguments as fields and does no null checks, so callers other than
     * inflate must pass views that have already been found.
     */
    public CellFbAdBinding(MaterialCardView adCard, TextView bodyText, FrameLayout adChoicesContainer, Button ctaButton, MediaView iconView, TextView idText, MediaView mediaView, TextView socialText, TextView sponsoredText, TextView titleText, MaterialCardView cardRoot, FrameLayout frameLayout, ImageView mapIv, ImageButton moreBtn) {
        this.adCard = adCard;
        this.bodyText = bodyText;
        this.adChoicesContainer = adChoicesContainer;
        this.ctaButton = ctaButton;
        this.iconView = iconView;
        this.idText = idText;
        this.mediaView = mediaView;
        this.socialText = socialText;
        this.sponsoredText = sponsoredText;
        this.titleText = titleText;
        this.cardRoot = cardRoot;

    }

    /**
     * The parent supplies layout params even when attachToParent is false. When attachToParent is
     * true, parent must be non-null.
     */
    public static CellFbAdBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.cell_fb_ad, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // Updated before each lookup so that, on failure, it holds the id of the first view that
        // was missing. Later views are never looked up.
        int id;
        id = R.id.adBody;
        TextView bodyText = (TextView) ViewLookup.findChildViewById(root, R.id.adBody);
        if (bodyText != null) {
            id = R.id.adChoicesContainer;
            FrameLayout adChoicesContainer = (FrameLayout) ViewLookup.findChildViewById(root, R.id.adChoicesContainer);
            if (adChoicesContainer != null) {
                id = R.id.adCta;
                Button ctaButton = (Button) ViewLookup.findChildViewById(root, R.id.adCta);
                if (ctaButton != null) {
                    id = R.id.adIcon;
                    MediaView iconView = (MediaView) ViewLookup.findChildViewById(root, R.id.adIcon);
                    if (iconView != null) {
                        id = R.id.adId;
                        TextView idText = (TextView) ViewLookup.findChildViewById(root, R.id.adId);
                        if (idText != null) {
                            id = R.id.adMedia;
                            MediaView mediaView = (MediaView) ViewLookup.findChildViewById(root, R.id.adMedia);
                            if (mediaView != null) {
                                id = R.id.adSocialContext;
                                TextView socialText = (TextView) ViewLookup.findChildViewById(root, R.id.adSocialContext);
                                if (socialText != null) {
                                    id = R.id.adSponsored;
                                    TextView sponsoredText = (TextView) ViewLookup.findChildViewById(root, R.id.adSponsored);
                                    if (sponsoredText != null) {
                                        id = R.id.adTitle;
                                        TextView titleText = (TextView) ViewLookup.findChildViewById(root, R.id.adTitle);
                                        if (titleText != null) {
                                            // Throws ClassCastException unless the layout root is
                                            // a MaterialCardView.
                                            MaterialCardView cardRoot = (MaterialCardView) root;
                                            id = R.id.header;
                                            // The header, mapIv and moreBtn views must all be
                                            // present for inflate to succeed, even though the
                                            // binding exposes no fields for them.
                                            FrameLayout frameLayout = (FrameLayout) ViewLookup.findChildViewById(root, R.id.header);
                                            if (frameLayout != null) {
                                                id = R.id.mapIv;
                                                ImageView mapIv = (ImageView) ViewLookup.findChildViewById(root, R.id.mapIv);
                                                if (mapIv != null) {
                                                    id = R.id.moreBtn;
                                                    ImageButton moreBtn = (ImageButton) ViewLookup.findChildViewById(root, R.id.moreBtn);
                                                    if (moreBtn != null) {
                                                        return new CellFbAdBinding((MaterialCardView) root, bodyText, adChoicesContainer, ctaButton, iconView, idText, mediaView, socialText, sponsoredText, titleText, cardRoot, frameLayout, mapIv, moreBtn);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Only reached when some lookup returned null; getResourceName gives the readable name of
        // that view.
        String missingId = root.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @Override
    public View getRoot() {
        return adCard;
    }

}
