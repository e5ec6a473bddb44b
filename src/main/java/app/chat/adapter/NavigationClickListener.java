/*
 * Click listener for the up or close button of several screens, picked by variant. Variants 0 to 2
 * call navigateUp on ChatActivity, FeedbackActivity and LikesDetailsActivity. Variant 3 calls
 * exitActivity on AccountSettingsActivity, and any other value calls exitActivity on
 * LicensesActivity.
 */
package app.chat.adapter;

import android.view.View;

import app.ui.base.BaseActivity;

import de.tallator.bibflirt.ui.chat.ChatActivity;
import de.tallator.bibflirt.ui.feedback.FeedbackActivity;
import de.tallator.bibflirt.ui.notes.LikesDetailsActivity;
import de.tallator.bibflirt.ui.settings.AccountSettingsActivity;
import de.tallator.bibflirt.ui.settings.LicensesActivity;

import kotlin.jvm.internal.Intrinsics;

public final class NavigationClickListener implements View.OnClickListener {
    /**
     * Must match the owner's activity type, since each branch casts owner and a mismatch throws
     * ClassCastException.
     */
    public final int variant;
    public final Object owner;

    public NavigationClickListener(BaseActivity activity, int variant) {
        this.variant = variant;
        this.owner = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.variant) {
            // Variants 0, 1 and 2 all navigate up. They differ only in the activity class the
            // owner is cast to.
            case 0:
                BaseActivity chatActivity = (ChatActivity) owner;
                int default_chat_id = ChatActivity.NO_VALUE;
                Intrinsics.checkNotNullParameter(chatActivity, "this$0");
                chatActivity.navigateUp();
                break;
            case 1:
                BaseActivity feedbackActivity = (FeedbackActivity) owner;
                int feedbackNoValue = FeedbackActivity.NO_VALUE;
                Intrinsics.checkNotNullParameter(feedbackActivity, "this$0");
                feedbackActivity.navigateUp();
                break;
            case 2:
                BaseActivity likesActivity = (LikesDetailsActivity) owner;
                int likesNoValue = LikesDetailsActivity.NO_VALUE;
                Intrinsics.checkNotNullParameter(likesActivity, "this$0");
                likesActivity.navigateUp();
                break;
            // Variant 3 closes the screen with exitActivity instead of navigating up.
            case 3:

                BaseActivity settingsActivity = (AccountSettingsActivity) owner;
                int settingsNoValue = AccountSettingsActivity.NO_VALUE;
                Intrinsics.checkNotNullParameter(settingsActivity, "this$0");
                settingsActivity.exitActivity();

                break;
            // Any unlisted variant is treated as LicensesActivity, so a typo in the variant
            // surfaces here as a cast failure.
            default:
                BaseActivity activity = (LicensesActivity) owner;
                LicensesActivity licensesInstance = LicensesActivity.instance;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.exitActivity();
        }


    }

}
