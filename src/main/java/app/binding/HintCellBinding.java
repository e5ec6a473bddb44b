/*
 * Inflates the cell_hint row, whose root is itself the TextView, and exposes that one view under
 * both rootView and text. getRoot and getTextView return it whatever the variant, and inflate
 * always builds variant 0.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import de.tallator.bibflirt.R;

import ui.RootBinding;

public final class HintCellBinding implements RootBinding {
  // Layout variant; every branch below returns the same root.
  public final int variant;

  @NonNull
  public final TextView rootView;

  @NonNull
  public final TextView text;

  public HintCellBinding(@NonNull TextView rootView, @NonNull TextView text, int variant) {
    this.variant = variant;
    this.rootView = rootView;
    this.text = text;
  }

  public final TextView getTextView() {
    switch (variant) {
      case 0:
        return rootView;
      default:
        return rootView;
    }
  }

  @Override
  @NonNull
  public final View getRoot() {
    switch (variant) {
      case 0:
        return getTextView();
      default:
        return getTextView();
    }
  }

  @NonNull
  public static HintCellBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull RecyclerView parent) {
    View rootView = inflater.inflate(R.layout.cell_hint, parent, false);
    // Guards against a null inflate result with a NullPointerException whose message is rootView,
    // before the cast below can run.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The whole layout is one TextView, so the root is cast directly; any other root type throws
    // ClassCastException.
    TextView text = (TextView) rootView;

    return new HintCellBinding(text, text, 0);
  }
}
