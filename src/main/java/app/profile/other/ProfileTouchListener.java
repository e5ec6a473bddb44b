/*
 * Gives the profile's animated view a press-and-release effect. On touch down it resets the scale
 * to 1 and starts PressAnimation; on release, cancel or hover exit it starts ReleaseAnimation;
 * each lasts 100 ms. While the fragment is active the touch is left unconsumed, so the view's own
 * handling still runs.
 */
package app.profile.other;

import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;

import app.core.CommonExtensionsKt;

import de.tallator.bibflirt.ui.profile.other.OtherProfileFragment;

import kotlin.jvm.internal.Intrinsics;

public final class ProfileTouchListener implements View.OnTouchListener {
    public final OtherProfileFragment fragment;

    public ProfileTouchListener(OtherProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent motionEvent) {
        OtherProfileFragment fragment = this.fragment;
        kotlin.reflect.KProperty<Object>[] properties = null;
        Intrinsics.checkNotNullParameter(fragment, "this$0");

        Intrinsics.checkNotNullExpressionValue(motionEvent, "event");

        if (CommonExtensionsKt.isActiveFragment(fragment)) {
            ReleaseAnimation animation = new ReleaseAnimation(fragment);
            animation.setDuration(100);

            int action = motionEvent.getAction();
            if (action != 0) {
                // Codes follow MotionEvent: 0 is ACTION_DOWN, 1 ACTION_UP, 3 ACTION_CANCEL and 10
                // ACTION_HOVER_EXIT; moves and all other actions start nothing.
                if (action != 1 && action != 3) {
                    if (action == 10) fragment.getBinding().animatedView.startAnimation(animation);
                } else {
                    fragment.getBinding().animatedView.startAnimation(animation);
                }
            } else {
                fragment.getBinding().animatedView.setScaleX(1.0f);
                fragment.getBinding().animatedView.setScaleY(1.0f);

                Animation pressAnimation = new PressAnimation(fragment);
                pressAnimation.setDuration(100L);
                fragment.getBinding().animatedView.startAnimation(pressAnimation);
            }

            return false;
        } else {
            // Once the fragment is inactive the touch is consumed and no animation runs.
            return true;
        }

    }
}
