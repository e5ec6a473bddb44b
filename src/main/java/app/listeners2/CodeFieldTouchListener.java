package app.listeners2;

import android.view.MotionEvent;
import android.view.View;

import com.google.android.material.textfield.TextInputEditText;

import de.tallator.bibflirt.ui.login.phone.CodeFragment;

import app.reflect.KProperty;

import app.intrinsics.Intrinsics;

public final class CodeFieldTouchListener implements View.OnTouchListener {
    public final CodeFragment codeFragment;

    public CodeFieldTouchListener(CodeFragment codeFragment) {
        this.codeFragment = codeFragment;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {

        final CodeFragment this_ = codeFragment;
        final KProperty[] kPropertyArray = CodeFragment.properties;
        Intrinsics.checkNotNullParameter(this_, "this$0");

        // Acts only when the finger lifts, and only on a non-empty code field.
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {

            final TextInputEditText codeEt = this_.getBinding10().codeEt;
            Intrinsics.checkNotNullExpressionValue(codeEt, "binding.codeEt");

            if (codeEt.length() > 0) {

                // Runs the field's follow-up action once the touch has been handled
                codeEt.post(new androidx.activity.g_2(codeEt, 13));

            }

        }

        // Returning false leaves the event unconsumed, so the field still handles the touch
        // itself.
        return false;

    }

}
