package databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;
import org.jetbrains.annotations.NotNull;

/**
 * The updated-terms screen (layout privacy_policy_update_activity), built by
 * PrivacyPolicyUpdateActivity from views it looked up itself.
 */
public final class PrivacyPolicyUpdateActivityBinding implements ViewBinding {

    @NotNull
    public final ScrollView rootView;

    @NotNull
    public final Button okBtn;

    @NotNull
    public final TextView privacyPolicyTv;

    @NotNull
    public final TextView termsTv;

    public PrivacyPolicyUpdateActivityBinding(@NotNull ScrollView rootView, @NotNull Button okBtn,
            @NotNull TextView privacyPolicyTv, @NotNull TextView termsTv) {
        this.rootView = rootView;
        this.okBtn = okBtn;
        this.privacyPolicyTv = privacyPolicyTv;
        this.termsTv = termsTv;
    }

    @NotNull
    @Override
    public ScrollView getRoot() {
        return rootView;
    }
}
