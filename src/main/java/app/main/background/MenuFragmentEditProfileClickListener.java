/*
 * Click listener for MenuFragment whose kind picks the action. Kind 0 logs an edit_profile
 * analytics event with its source and the fragment's boost type, then starts the intent from
 * ProfileActivity.IntentBuilder. Any other kind starts IabActivity with paywall_source set to
 * profile.
 */
package app.main.background;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.analytics2.Analytics;

import de.tallator.bibflirt.ui.main.MenuFragment;
import de.tallator.bibflirt.ui.payments.IabActivity;
import de.tallator.bibflirt.ui.profile.my.ProfileActivity;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

public final class MenuFragmentEditProfileClickListener implements View.OnClickListener {
    public final MenuFragment fragment;
    public final int kind;

    public MenuFragmentEditProfileClickListener(MenuFragment menuFragment, int i) {
        this.kind = i;
        this.fragment = menuFragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                MenuFragment menuFragment = this.fragment;
                Intrinsics.checkNotNullParameter(menuFragment, "this$0");
                Analytics.INSTANCE.logProfileEvent(menuFragment.getContext(), "edit_profile", menuFragment.getProfile(), new Pair("edit_profile_source", "from_profile"), new Pair("boost_type", menuFragment.boostType));
                int i = ProfileActivity.initialValue;
                // getActivity is null once the fragment is detached, and checkNotNull then throws,
                // after the event has already been logged.
                FragmentActivity activity = menuFragment.getActivity();
                Intrinsics.checkNotNull(activity);
                menuFragment.startActivity(ProfileActivity.IntentBuilder.createIntent(activity));
                return;
            default:
                MenuFragment menuFragment2 = this.fragment;
                Intrinsics.checkNotNullParameter(menuFragment2, "this$0");
                // Any kind other than 0 lands here, for example 1 or 7.
                Intent intent = new Intent(menuFragment2.getActivity(), IabActivity.class);
                intent.putExtra("paywall_source", "profile");
                menuFragment2.startActivity(intent);
                return;
        }
    }
}
