package databinding;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;
import org.jetbrains.annotations.NotNull;

/**
 * The compose tutorial (layout activity_compose_tutorial), built by
 * ComposeTutorialActivity.TutorialBindingFactory from views it looked up itself.
 */
public final class TutorialBinding implements ViewBinding {

    @NotNull
    public final RelativeLayout rootView;

    @NotNull
    public final LinearLayout buttonsLl;

    @NotNull
    public final ImageView closeBtn;

    @NotNull
    public final LinearLayout reconnectBtn;

    @NotNull
    public final TextView shareBtn;

    @NotNull
    public final LinearLayout socializeBtn;

    public TutorialBinding(@NotNull RelativeLayout rootView, @NotNull LinearLayout buttonsLl,
            @NotNull ImageView closeBtn, @NotNull LinearLayout reconnectBtn, @NotNull TextView shareBtn,
            @NotNull LinearLayout socializeBtn) {
        this.rootView = rootView;
        this.buttonsLl = buttonsLl;
        this.closeBtn = closeBtn;
        this.reconnectBtn = reconnectBtn;
        this.shareBtn = shareBtn;
        this.socializeBtn = socializeBtn;
    }

    @NotNull
    @Override
    public RelativeLayout getRoot() {
        return rootView;
    }
}
