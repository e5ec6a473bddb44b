/*
 * View binding for the activity layout. inflate looks up the fragment container, title text and
 * toolbar in a fixed order and builds the binding only when all three exist. Otherwise it throws a
 * NullPointerException naming the first missing view.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.appbar.MaterialToolbar;

import de.tallator.bibflirt.R;

import layoutbinding.LayoutBinding;
import views.ViewLookup;

public final class ActivityBinding implements LayoutBinding {

    public final ConstraintLayout rootView;

    public final TextView titleText;

    public final MaterialToolbar toolbar;

    public ActivityBinding(ConstraintLayout rootView, FrameLayout frameLayout, TextView titleText, MaterialToolbar toolbar) {
        this.rootView = rootView;
        this.titleText = titleText;
        this.toolbar = toolbar;

    }

    /**
     * Inflates with no parent, so the root is not attached anywhere. Before each lookup, id is set
     * to the view being sought, so a failure reports exactly the view that was missing.
     */
    public static ActivityBinding inflate(LayoutInflater inflater) {
        View root = inflater.inflate(R.layout.activity, null, false);
        int id;
        id = R.id.fragmentContainer;
        FrameLayout frameLayout = (FrameLayout) ViewLookup.findChildViewById(root, R.id.fragmentContainer);
        if (frameLayout != null) {
            id = R.id.titleTv;
            TextView titleText = (TextView) ViewLookup.findChildViewById(root, R.id.titleTv);
            if (titleText != null) {
                id = R.id.toolbar;
                MaterialToolbar toolbar = (MaterialToolbar) ViewLookup.findChildViewById(root, R.id.toolbar);
                if (toolbar != null) {
                    // The layout's root must be a ConstraintLayout, or this cast throws
                    // ClassCastException.
                    return new ActivityBinding((ConstraintLayout) root, frameLayout, titleText, toolbar);
                }
            }
        }
        // getResourceName turns the numeric id into its readable resource name for the error
        // message.
        String missingId = root.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @Override
    public View getRoot() {
        return rootView;
    }
}
