package app.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;
import com.google.android.material.slider.Slider;
import org.jetbrains.annotations.NotNull;

/**
 * The height picker (layout dialogfragment_heightseeker), built by HeightSeekerDialogFragment from views it looked up itself.
 */
public final class DialogSeekerBinding implements ViewBinding {

    @NotNull
    public final LinearLayout rootView;

    @NotNull
    public final Slider slider;

    @NotNull
    public final TextView valueTv;

    public DialogSeekerBinding(@NotNull LinearLayout rootView, @NotNull Slider slider, @NotNull TextView valueTv) {
        this.rootView = rootView;
        this.slider = slider;
        this.valueTv = valueTv;
    }

    @Override @NotNull
    public LinearLayout getRoot() {
        return rootView;
    }
}
