/*
 * View binding for the explanation cell: an explanation TextView plus a nested header that is
 * bound through ProfileHeaderBinding. inflate checks the two in order and throws naming the first
 * one missing.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.tallator.bibflirt.R;

import layoutbinding.LayoutBinding;
import views.ViewLookup;

public final class CellExplanationBinding implements LayoutBinding {

    public final RelativeLayout rootView;

    public final TextView explanationText;

    public final ProfileHeaderBinding header;

    public CellExplanationBinding(RelativeLayout rootView, TextView textView, ProfileHeaderBinding header) {
        this.rootView = rootView;
        this.explanationText = textView;
        this.header = header;

    }

    public static CellExplanationBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Passing parent while not attaching lets the inflater build layout params from the
        // parent. When attachToParent is true, parent must be non-null for addView.
        View root = inflater.inflate(R.layout.cell_explanation, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        int id;
        id = R.id.explanationTv;
        TextView textView = (TextView) ViewLookup.findChildViewById(root, R.id.explanationTv);
        if (textView != null) {
            id = R.id.header;
            View header = ViewLookup.findChildViewById(root, R.id.header);
            if (header != null) {
                // The header view is handed to ProfileHeaderBinding.bind, which binds that
                // sub-layout's own views.
                ProfileHeaderBinding binding = ProfileHeaderBinding.bind(header);
                // The layout root must be a RelativeLayout for this cast.
                return new CellExplanationBinding((RelativeLayout) root, textView, binding);
            }
        }
        String missingId = root.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @Override
    public View getRoot() {
        return rootView;
    }
}
