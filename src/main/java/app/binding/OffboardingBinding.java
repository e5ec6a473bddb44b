package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import androidx.viewbinding.ViewBinding;
import org.jetbrains.annotations.NotNull;

/**
 * The offboarding dialog (layout dialogfragment_offboarding), built by OffboardingDialogFragment from views it looked up itself.
 */
public final class OffboardingBinding implements ViewBinding {

    @NotNull
    public final LinearLayout rootView;

    @NotNull
    public final Button cancelBtn;

    @NotNull
    public final Button okBtn;

    @NotNull
    public final RadioGroup radioGroup;

    public OffboardingBinding(@NotNull LinearLayout rootView, @NotNull Button cancelBtn, @NotNull Button okBtn, @NotNull RadioGroup radioGroup) {
        this.rootView = rootView;
        this.cancelBtn = cancelBtn;
        this.okBtn = okBtn;
        this.radioGroup = radioGroup;
    }

    @Override @NotNull
    public LinearLayout getRoot() {
        return rootView;
    }
}
