package app.binding;

import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.imageview.ShapeableImageView;
import org.jetbrains.annotations.NotNull;

/**
 * The general dialog (layout dialogfragment_general), built by GeneralDialogFragment from views it looked up itself.
 */
public final class CountdownBinding implements ViewBinding {

    @NotNull
    public final MaterialCardView rootView;

    @NotNull
    public final Button bigNegativeBtn;

    @NotNull
    public final Button bigPositiveBtn;

    @NotNull
    public final LinearLayout buttonContainer;

    @NotNull
    public final ImageView closeBtn;

    @NotNull
    public final LinearLayout contentContainer;

    @NotNull
    public final ImageView headerIv;

    @NotNull
    public final ImageView icon;

    @NotNull
    public final FrameLayout iconBackground;

    @NotNull
    public final ShapeableImageView iconRounded;

    @NotNull
    public final Button negativeBtn;

    @NotNull
    public final ImageView newIcon;

    @NotNull
    public final Button positiveBtn;

    @NotNull
    public final TextView text;

    @NotNull
    public final TextView title;

    public CountdownBinding(@NotNull MaterialCardView rootView, @NotNull Button bigNegativeBtn, @NotNull Button bigPositiveBtn, @NotNull LinearLayout buttonContainer, @NotNull ImageView closeBtn, @NotNull LinearLayout contentContainer, @NotNull ImageView headerIv, @NotNull ImageView icon, @NotNull FrameLayout iconBackground, @NotNull ShapeableImageView iconRounded, @NotNull Button negativeBtn, @NotNull ImageView newIcon, @NotNull Button positiveBtn, @NotNull TextView text, @NotNull TextView title) {
        this.rootView = rootView;
        this.bigNegativeBtn = bigNegativeBtn;
        this.bigPositiveBtn = bigPositiveBtn;
        this.buttonContainer = buttonContainer;
        this.closeBtn = closeBtn;
        this.contentContainer = contentContainer;
        this.headerIv = headerIv;
        this.icon = icon;
        this.iconBackground = iconBackground;
        this.iconRounded = iconRounded;
        this.negativeBtn = negativeBtn;
        this.newIcon = newIcon;
        this.positiveBtn = positiveBtn;
        this.text = text;
        this.title = title;
    }

    @Override @NotNull
    public MaterialCardView getRoot() {
        return rootView;
    }
}
