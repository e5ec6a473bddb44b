/*
 * Touch listener shared by three screens, picked by variant. Variant 0 passes the touch to
 * ChatFragment.handleTouch. Variant 1 drives the five rating stars of AppRaterDialogFragment. Any
 * other value gives OtherProfileFragment a press-and-release scale animation on its scaled view.
 */
package app.chat.adapter;

import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;

import androidx.fragment.app.Fragment;

import de.tallator.bibflirt.R;
import de.tallator.bibflirt.ui.chat.ChatFragment;
import de.tallator.bibflirt.ui.profile.other.OtherProfileFragment;

import app.dialog.AppRaterDialogFragment;
import app.util.UtilsKt;

import kotlin.reflect.KProperty;

import kotlin.jvm.internal.Intrinsics;

import oa.ScaleDownAnimation;
import oa.ScaleUpAnimation;

public final class ViewTouchListener implements View.OnTouchListener {
    /**
     * 0 expects a ChatFragment owner, 1 an AppRaterDialogFragment and any other value an
     * OtherProfileFragment.
     */
    public final int variant;
    public final Object owner;
    public ViewTouchListener(Fragment fragment, int variant) {
        this.variant = variant;
        this.owner = fragment;
    }

    @Override
    public final boolean onTouch(View view, final MotionEvent event) {
        boolean esult;
        switch (this.variant) {
            case 0:
                esult = ChatFragment.handleTouch((ChatFragment) owner, view, event);
                break;
            case 1:
                final AppRaterDialogFragment self = (AppRaterDialogFragment) owner;
                final int default_rating = AppRaterDialogFragment.DEFAULT_RATING;
                // ACTION_DOWN on a star sets a zero-based rating, so star1 gives 0 and star5 gives
                // 4. Touches on other view ids change nothing.
                if (event.getAction() == 0) {
                    int viewId = view.getId();
                    if (viewId == R.ViewIds.star1) {
                        self.updateRating(0);
                    } else if (viewId == R.ViewIds.star2) {
                        self.updateRating(1);
                    } else if (viewId == R.ViewIds.star3) {
                        self.updateRating(2);
                    } else if (viewId == R.ViewIds.star4) {
                        self.updateRating(3);
                    } else if (viewId == R.ViewIds.star5) {
                        self.updateRating(4);
                    }
                } else if (event.getAction() == 1) {
                    // Only a release inside the view's bounds counts.
                    int inside = 1;
                    // The event's coordinates are relative to the view, so both ends of the range
                    // count as inside. With a width of 120, a release at x 120 counts, while x 121
                    // or -3 does nothing.
                    int width = view.getWidth();
                    int x = (int) event.getX();
                    if (!(x >= 0 && x <= width)) {
                        inside = 0;
                    }
                    if (inside != 0) {
                        int height = view.getHeight();
                        int y = (int) event.getY();
                        if (!(y >= 0 && y <= height)) {
                            inside = 0;
                        }
                        if (inside != 0) {
                            // dismissed is set first. The follow-up work is posted to the view, so
                            // it runs after this event has been handled.
                            self.dismissed = true;
                            view.post(new androidx.emoji2.text.p_2(self, 2));
                        }
                    }
                }
                // Every touch on a star is consumed, whatever its action.
                esult = true;
                break;
            default:
                final OtherProfileFragment profileFragment = (OtherProfileFragment) owner;
                KProperty<Object>[] properties = OtherProfileFragment.bindingProperties;
                Intrinsics.checkNotNullParameter(profileFragment, "this$0");
                Intrinsics.checkNotNullExpressionValue(event, "event");
                boolean inactive = !UtilsKt.isFragmentActive(profileFragment);
                if (!inactive) {
                    // A new 100 ms scale-up animation is built for each event and used by the
                    // release branches below.
                    Animation scaleUpAnimation = new ScaleUpAnimation(profileFragment);
                    scaleUpAnimation.setDuration(100L);
                    int action = event.getAction();
                    if (action == 0) {
                        // The scale is reset to 1 before shrinking, so each press starts from the
                        // same size.
                        profileFragment.getBinding().scaledView.setScaleX(1.0f);
                        profileFragment.getBinding().scaledView.setScaleY(1.0f);
                        Animation scaleDownAnimation = new ScaleDownAnimation(profileFragment);
                        scaleDownAnimation.setDuration(100L);
                        profileFragment.getBinding().scaledView.startAnimation(scaleDownAnimation);
                    } else if (action == 1) {
                        // ACTION_UP, ACTION_CANCEL (3) and ACTION_HOVER_EXIT (10) all restore the
                        // size, so a cancelled press does not leave the view shrunk.
                        profileFragment.getBinding().scaledView.startAnimation(scaleUpAnimation);
                    } else if (action == 3) {
                        profileFragment.getBinding().scaledView.startAnimation(scaleUpAnimation);
                    } else if (action == 10) {
                        profileFragment.getBinding().scaledView.startAnimation(scaleUpAnimation);
                    }
                }
                // While the fragment is active this returns false, so the view still handles the
                // touch itself, for example as a click. It returns true only when the fragment is
                // inactive.
                esult = inactive;
        }
        return esult;

    }
}
