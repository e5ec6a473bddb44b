package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import androidx.viewbinding.ViewBinding;
import org.jetbrains.annotations.NotNull;

/**
 * The account settings screen (layout fragment_account_settings_v2), built by AccountSettingsFragment from views it looked up itself.
 */
public final class AccountSettingsBinding implements ViewBinding {

    @NotNull
    public final ScrollView rootView;

    @NotNull
    public final Button deleteAccountBtn;

    @NotNull
    public final Button editBtn;

    @NotNull
    public final Button imprintBtn;

    @NotNull
    public final Button logoutBtn;

    @NotNull
    public final Button privacyBtn;

    @NotNull
    public final Button safetyTipsBtn;

    @NotNull
    public final Button submitRequestBtn;

    @NotNull
    public final Button termsBtn;

    @NotNull
    public final Button toolsBtn;

    public AccountSettingsBinding(@NotNull ScrollView rootView, @NotNull Button deleteAccountBtn, @NotNull Button editBtn, @NotNull Button imprintBtn, @NotNull Button logoutBtn, @NotNull Button privacyBtn, @NotNull Button safetyTipsBtn, @NotNull Button submitRequestBtn, @NotNull Button termsBtn, @NotNull Button toolsBtn) {
        this.rootView = rootView;
        this.deleteAccountBtn = deleteAccountBtn;
        this.editBtn = editBtn;
        this.imprintBtn = imprintBtn;
        this.logoutBtn = logoutBtn;
        this.privacyBtn = privacyBtn;
        this.safetyTipsBtn = safetyTipsBtn;
        this.submitRequestBtn = submitRequestBtn;
        this.termsBtn = termsBtn;
        this.toolsBtn = toolsBtn;
    }

    @Override @NotNull
    public ScrollView getRoot() {
        return rootView;
    }
}
