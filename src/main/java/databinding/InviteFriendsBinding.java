package databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * Written for the build: the binding of fragment_invite_friends_visitor, which
 * InviteFriendsVisitorFragment builds itself from the views it looks up.
 */
public final class InviteFriendsBinding implements ViewBinding {
    @NonNull public final ScrollView root;
    @NonNull public final Button actionButton;
    @NonNull public final ImageView coin;
    @NonNull public final ProgressBar progress;
    @NonNull public final Button shareBtn;
    @NonNull public final TextView subtitle;

    public InviteFriendsBinding(@NonNull ScrollView root, @NonNull Button actionButton,
            @NonNull ImageView coin, @NonNull ProgressBar progress, @NonNull Button shareBtn,
            @NonNull TextView subtitle) {
        this.root = root;
        this.actionButton = actionButton;
        this.coin = coin;
        this.progress = progress;
        this.shareBtn = shareBtn;
        this.subtitle = subtitle;
    }

    @Override
    @NonNull
    public View getRoot() {
        return root;
    }
}
