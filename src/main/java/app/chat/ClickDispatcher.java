/*
 * Routes a click to one of six actions fixed at construction: kind 0 asks the ChatActivity to go
 * back, 1 starts MyNotesActivity from the MenuFragment, 2 handles the boost coupon dialog, 3 and 4
 * go back from note details or the offer screen, and anything else passes the
 * EditAccountSettingsActivity to UtilsKt.handleClick. The target is cast to the type its kind
 * expects, so a mismatched pair throws ClassCastException on the first click.
 */
package app.chat;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.analytics2.Analytics;
import app.base.BaseActivity;
import app.menu.BoostCouponDialog;
import app.core.UtilsKt;

import de.tallator.bibflirt.models.ModelProfile;
import de.tallator.bibflirt.ui.chat.ChatActivity;
import de.tallator.bibflirt.ui.main.MenuFragment;
import de.tallator.bibflirt.ui.notes.details.NoteDetailsActivity;
import de.tallator.bibflirt.ui.notes.my.MyNotesActivity;
import de.tallator.bibflirt.ui.offer.OfferFragment;
import de.tallator.bibflirt.ui.settings.EditAccountSettingsActivity;

import kotlin.Pair;

/** Click listener shared by several screens; {@code kind} selects which target handles the click. */
public final class ClickDispatcher implements View.OnClickListener {
    public ClickDispatcher(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View it) {
        switch (kind) {
            case 0: {
                ((ChatActivity) target).onBackClicked();
                return;
            }
            case 1: {
                Fragment fragment = (MenuFragment) target;
                fragment.startActivity(new Intent(fragment.getActivity(), MyNotesActivity.class));
                return;
            }
            case 2: {
                BoostCouponDialog dialog = (BoostCouponDialog) target;
                Context context = dialog.getContext();
                ModelProfile profile = dialog.profile;
                Pair[] params = new Pair[1];
                String boostType = dialog.boostType;
                params[0] = new Pair<>("boost_type", boostType);
                // The coupon_initiated event is logged with the dialog's profile and a single
                // boost_type parameter before the listener is told, and the dialog is dismissed
                // whether or not a listener is set.
                Analytics.logEvent(context, "coupon_initiated", profile, params);
                BoostCouponDialog.Listener listener = dialog.listener;
                if (listener != null) {
                    listener.onCouponClicked();
                }
                dialog.dismiss();
                return;
            }
            case 3: {
                BaseActivity activity = (NoteDetailsActivity) target;
                activity.goBack();
                return;
            }
            case 4: {
                Fragment fragment = (OfferFragment) target;
                fragment.requireActivity().onBackPressed();
                return;
            }
            // Every kind outside 0 to 4, including negative values, ends up here.
            default: {
                EditAccountSettingsActivity activity = (EditAccountSettingsActivity) target;
                UtilsKt.handleClick(activity);
                return;
            }
        }
    }

    public final Object target;
    public final int kind;
}
