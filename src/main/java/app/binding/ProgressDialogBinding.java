/*
 * Binds a progress view and a message text for a dialog layout. inflate builds the layout with no
 * parent and checks both children. It marks the result as variant 0 with a ConstraintLayout root.
 * The public constructor lets callers pick the variant themselves.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import org.jetbrains.annotations.NotNull;

import de.tallator.bibflirt.R;
import androidx.viewbinding.ViewBindings;

public final class ProgressDialogBinding implements ViewBinding {
    // Tells which layout built this binding and so which type the root view has.
    public final int variant;
    public final ViewGroup rootView;
    public final View progressBar;
    public final TextView messageText;

    /**
     * variant must match rootView: 0 needs a ConstraintLayout and any other value a LinearLayout,
     * or getRoot throws ClassCastException.
     */
    public ProgressDialogBinding(ViewGroup rootView, View progressBar, TextView messageText, int variant) {
        this.variant = variant;
        this.rootView = rootView;
        this.progressBar = progressBar;
        this.messageText = messageText;
    }

    @NotNull
    public static ProgressDialogBinding inflate(@NotNull LayoutInflater inflater) {

        // With a null parent, no parent layout parameters are applied to the root and it is not
        // attached anywhere; adding it is left to the caller.
        View root = inflater.inflate(R.layout.dialog_progress, null, false);
        int id;
        missingId: {
            id = R.id.progress;
            ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(root, id);
            if (progressBar == null) {
                break missingId;
            }

            id = com.yalantis.ucrop.R.id.text;
            TextView messageText = (TextView) ViewBindings.findChildViewById(root, id);
            if (messageText == null) {
                break missingId;
            }

            // progressBar is stored in a field typed View, so the field's type no longer shows
            // that it is a ProgressBar.
            return new ProgressDialogBinding((ConstraintLayout) root, progressBar, messageText, 0);
        }
        String missingId = root.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @Override @NotNull
    public View getRoot() {
        switch (variant) {
            case 0: return (ConstraintLayout) rootView;
            default:return (LinearLayout) rootView;
        }
    }
}
