/*
 * Holds the views of a form laid out in a ConstraintLayout: an input field, submit and cancel
 * buttons and a message text, with the root returned by getRoot.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.google.android.material.textfield.TextInputEditText;

import layoutbinding.LayoutBinding;

public final class ConstraintFormBinding implements LayoutBinding {

    public final ConstraintLayout rootView;

    public final TextInputEditText inputField;

    public final Button submitButton;

    public final TextView messageText;

    public final Button cancelButton;

    /**
     * Does no lookups or null checks: the caller passes views already taken from the layout, in
     * this argument order.
     */
    public ConstraintFormBinding(ConstraintLayout rootView, TextInputEditText inputField, Button submitButton, Guideline firstGuideline, Guideline secondGuideline, TextView messageText, Button cancelButton, TextView textView) {
        this.rootView = rootView;
        this.inputField = inputField;
        this.submitButton = submitButton;
        this.messageText = messageText;
        this.cancelButton = cancelButton;

    }

    @Override
    public View getRoot() {
        return rootView;
    }
}
