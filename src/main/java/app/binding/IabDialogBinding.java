/*
 * Binds the fragment_iab_dialog layout as a root ViewGroup plus its required card view. The
 * variant tells getRoot which container type to cast the root to. inflate always builds variant 2,
 * so roots it creates go through the FrameLayout branch.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.card.MaterialCardView;

import de.tallator.bibflirt.R;

import ui.RootBinding;
import util.ViewUtils;

public final class IabDialogBinding implements RootBinding {
  // Layout variant: 0 has a LinearLayout root, 1 a ConstraintLayout root, others a FrameLayout root.
  public final int variant;

  @NonNull
  public final ViewGroup rootView;

  @NonNull
  public final View card;

  /**
   * The variant is not checked against the root's actual class; a mismatch surfaces as
   * ClassCastException only when getRoot is called.
   */
  public IabDialogBinding(int variant, @NonNull View card, @NonNull ViewGroup rootView) {
    this.variant = variant;
    this.rootView = rootView;
    this.card = card;
  }

  @Override
  @NonNull
  public final View getRoot() {
    switch (variant) {
      case 0:
        return (LinearLayout) rootView;
      case 1:
        return (ConstraintLayout) rootView;
      default:
        return (FrameLayout) rootView;
    }
  }

  @NonNull
  public static IabDialogBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent) {
    View rootView = inflater.inflate(R.layout.fragment_iab_dialog, parent, false);
    MaterialCardView card = (MaterialCardView) ViewUtils.findChildViewById(rootView, R.id.card);
    if (card == null) {
      String missingId = rootView.getResources().getResourceName(R.id.card);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    // Example: a FrameLayout root yields variant 2, and getRoot later casts it back to
    // FrameLayout; a root of any other type fails at this cast instead.
    return new IabDialogBinding(2, card, (FrameLayout) rootView);
  }
}
