package app.profile.other;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import de.tallator.bibflirt.ui.profile.other.OtherProfileFragment;

/**
 * Press feedback on the other profile's picture (ProfileTouchListener, ACTION_DOWN): shrinks the
 * fragment's animated view from full size to 95 %.
 */
public final class PressAnimation extends Animation {
    public final OtherProfileFragment fragment;

    public PressAnimation(OtherProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        View view = fragment.getBinding().animatedView;
        float scale = 1f - 0.05f * interpolatedTime;
        view.setScaleX(scale);
        view.setScaleY(scale);
    }
}
