package app.profile.other;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import de.tallator.bibflirt.ui.profile.other.OtherProfileFragment;

/**
 * Release feedback on the other profile's picture (ProfileTouchListener, up/cancel/hover exit):
 * grows the fragment's animated view from its pressed scale back to full size.
 */
public final class ReleaseAnimation extends Animation {
    public final OtherProfileFragment fragment;
    private float fromScale = 1f;

    public ReleaseAnimation(OtherProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        fromScale = fragment.getBinding().animatedView.getScaleX();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        View view = fragment.getBinding().animatedView;
        float scale = fromScale + (1f - fromScale) * interpolatedTime;
        view.setScaleX(scale);
        view.setScaleY(scale);
    }
}
