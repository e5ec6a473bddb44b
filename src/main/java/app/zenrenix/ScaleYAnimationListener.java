/*
 * On each frame of a physics animation, copies the animated value into the row's animatedView as
 * its vertical scale; the velocity is ignored.
 */
package app.zenrenix;

import animation.PhysicsAnimation;

import de.tallator.bibflirt.ui.main.DejavuAdapter;

public final class ScaleYAnimationListener implements PhysicsAnimation.UpdateListener {
    public final DejavuAdapter.ViewHolderDejavu this$0;

    @Override
    public final void onAnimationUpdate(PhysicsAnimation animation, float value, float velocity) {
        DejavuAdapter.ViewHolderDejavu this_run = this.this$0;
        this_run.binding.animatedView.setScaleY(value);
    }

    public ScaleYAnimationListener(DejavuAdapter.ViewHolderDejavu viewHolderDejavu) {
        this.this$0 = viewHolderDejavu;
    }
}
