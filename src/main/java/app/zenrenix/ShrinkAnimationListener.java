/*
 * When a physics animation ends, canceled or not, shrinks the row's animatedView to zero scale and
 * fades it out.
 */
package app.zenrenix;

import animation.PhysicsAnimation;

import de.tallator.bibflirt.ui.main.DejavuAdapter;

public final class ShrinkAnimationListener implements PhysicsAnimation.EndListener {
    public final DejavuAdapter.ViewHolderDejavu this$0;

    @Override
    public final void onAnimationEnd(PhysicsAnimation animation, boolean canceled, float value, float velocity) {
        DejavuAdapter.ViewHolderDejavu this_run = this.this$0;
        // A ViewPropertyAnimator starts on its own, so no start() call is needed; it waits 200 ms,
        // then runs for 150 ms.
        this_run.binding.animatedView.animate().scaleX(0.0f).scaleY(0.0f).alpha(0.0f).setDuration(150L).setStartDelay(200L);
    }

    public ShrinkAnimationListener(DejavuAdapter.ViewHolderDejavu viewHolderDejavu) {
        this.this$0 = viewHolderDejavu;
    }
}
