/*
 * One binding type serving two layouts, told apart by viewType. inflateHint binds a cell whose
 * root is a TextView; inflateDialog binds a dialog whose FrameLayout root holds a required card.
 * getRoot casts primaryView back according to viewType.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.material.card.MaterialCardView;

import de.tallator.bibflirt.R;

import java.util.Objects;

import layoutbinding.LayoutBinding;
import views.ViewLookup;

public final class HintBinding implements LayoutBinding {

	// 0: hint cell with a TextView root, 1: dialog with a FrameLayout root
	public final int viewType;
	/**
	 * Root view: a TextView when viewType is 0, a FrameLayout when it is 1.
	 */
	public final Object primaryView;
	/**
	 * Same TextView as primaryView for type 0; the MaterialCardView found under card for type 1.
	 */
	public final Object secondaryView;

	public HintBinding(View primaryView, View secondaryView, int viewType) {
		this.viewType = viewType;
		this.primaryView = primaryView;
		this.secondaryView = secondaryView;
	}

	public static HintBinding inflateHint(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
		View root = inflater.inflate(R.layout.cell_hint, parent, false);
		if (attachToParent) {
			parent.addView(root);
		}
		// The cast below needs the cell layout's root to be a TextView.
		Objects.requireNonNull(root, "rootView");
		TextView rootView = (TextView) root;
		return new HintBinding(rootView, rootView, 0);
	}

	public static HintBinding inflateDialog(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
		View root = inflater.inflate(R.layout.fragment_iab_dialog, parent, false);
		if (attachToParent) {
			parent.addView(root);
		}
		// The card is the only required child; if it is missing, the code throws with its resource
		// name.
		MaterialCardView card = (MaterialCardView) ViewLookup.findChildViewById(root, R.id.card);
		if (card == null) {
			String missingId = root.getResources().getResourceName(R.id.card);
			throw new NullPointerException("Missing required view with ID: ".concat(missingId));
		}
		return new HintBinding((FrameLayout) root, card, 1);
	}

	@Override
	public View getRoot() {
		switch (viewType) {
			case 0:
				return (TextView) primaryView;
			case 1:
			// Any value other than 0 is treated as the dialog case.
			default:
				return (FrameLayout) primaryView;
		}
	}
}
