/*
 * Click listener for MenuFragment whose kind picks one of two actions. Kind 0 opens
 * OtherProfileActivity with own_profile set, adding a Coil memory-cache key when the profile has a
 * picture path. Any other kind logs a boost_overview analytics event, stating which allowances are
 * unlimited, and then opens BoostActivity.
 */
package app.main.background;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.analytics2.Analytics;

import counters.BoostStatus;

import coil.memory.MemoryCache;

import de.tallator.bibflirt.models.ModelProfile;
import de.tallator.bibflirt.ui.main.MenuFragment;
import de.tallator.bibflirt.ui.payments.BoostActivity;
import de.tallator.bibflirt.ui.profile.other.OtherProfileActivity;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

import app.core.BaseUrlProvider;

public final class MenuFragmentOtherProfileClickListener implements View.OnClickListener {
    public final MenuFragment fragment;
    public final int kind;

    public MenuFragmentOtherProfileClickListener(MenuFragment menuFragment, int i) {
        this.kind = i;
        this.fragment = menuFragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                MenuFragment menuFragment = this.fragment;
                Intrinsics.checkNotNullParameter(menuFragment, "this$0");
                int i = OtherProfileActivity.NO_EXTRA;
                FragmentActivity activity = menuFragment.getActivity();
                Intrinsics.checkNotNull(activity);
                ModelProfile profile = menuFragment.getProfile();
                Intent intent = new Intent(activity, OtherProfileActivity.class);
                intent.putExtra("own_profile", true);
                String profilepicturepath = profile.getProfilepicturepath();
                // Without a picture path no memCacheKey extra is added. The key holds the parsed
                // picture URL as a string with an empty extras map, and travels as a Parcelable
                // extra.
                if (profilepicturepath != null) {
                    intent.putExtra("memCacheKey", new MemoryCache.Key(String.valueOf(BaseUrlProvider.INSTANCE.parseUrl(profilepicturepath)), java.util.Collections.emptyMap()));
                }
                menuFragment.startActivity(intent);
                return;
            default:
                MenuFragment menuFragment2 = this.fragment;
                Intrinsics.checkNotNullParameter(menuFragment2, "this$0");
                // Each pair reads "unlimited" when the matching BoostStatus entry has unlimited
                // set, else "limited"; unlimited messages with capped winks and area reveals gives
                // unlimited, limited, limited.
                Analytics.INSTANCE.logProfileEvent(menuFragment2.getContext(), "boost_overview", menuFragment2.getProfile(), new Pair("messages_left", BoostStatus.messages().unlimited ? "unlimited" : "limited"), new Pair("winks_left", BoostStatus.winks().unlimited ? "unlimited" : "limited"), new Pair("area_reveal_left", BoostStatus.areaReveals().unlimited ? "unlimited" : "limited"));
                menuFragment2.startActivity(new Intent(menuFragment2.getActivity(), BoostActivity.class));
                return;
        }
    }
}
