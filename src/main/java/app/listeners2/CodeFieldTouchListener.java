package app.listeners2;

import android.view.MotionEvent;
import android.view.View;

import com.google.android.material.textfield.TextInputEditText;

import de.tallator.bibflirt.ui.login.phone.CodeFragment;

public final class CodeFieldTouchListener implements View.OnTouchListener {
    public final CodeFragment codeFragment;

    public CodeFieldTouchListener(CodeFragment codeFragment) {
        this.codeFragment = codeFragment;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {

        final CodeFragment this_ = codeFragment;

        // Acts only when the finger lifts, and only on a non-empty code field.
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {

            final TextInputEditText codeEt = this_.getBinding().codeEt;

            if (codeEt.length() > 0) {

                // Runs the field's follow-up action once the touch has been handled: the cursor
                // goes back behind the last digit, as the code boxes fill from the left.
                codeEt.post(() -> codeEt.setSelection(codeEt.length()));

            }

        }

        // Returning false leaves the event unconsumed, so the field still handles the touch
        // itself.
        return false;

    }

}
