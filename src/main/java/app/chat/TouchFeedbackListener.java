/*
 * Handles touches for two kinds of target: kind 0 hands the event to ChatFragment.onSendTouch, and
 * any other kind treats the target as a dejavu view holder and animates its direct-message button.
 * The button shrinks over 100 ms on press and grows back over 100 ms on release, cancel or hover
 * exit, unless one of the adapter's fade, scale or slide animations is mid-run.
 */
package app.chat;

import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;

import de.tallator.bibflirt.ui.chat.ChatFragment;
import de.tallator.bibflirt.ui.main.DejavuAdapter;
import de.tallator.bibflirt.ui.main.DejavuGrowAnimation;
import de.tallator.bibflirt.ui.main.DejavuShrinkAnimation;

public final class TouchFeedbackListener implements View.OnTouchListener {
    public TouchFeedbackListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        switch (kind) {
            case 0:
                return ((ChatFragment) target).onSendTouch(event);
            default: {
                DejavuAdapter.ViewHolderDejavu holder = (DejavuAdapter.ViewHolderDejavu) target;
                // Ignore the touch while one of the adapter's animations is still running.
                Animation enterAnimation = holder.getAdapter().getFadeAnimation();
                // An animation counts as running only after it has started and before it has
                // ended; a null animation never blocks the touch.
                if (enterAnimation != null && enterAnimation.hasStarted() && !enterAnimation.hasEnded()) {
                    return false;
                }
                Animation exitAnimation = holder.getAdapter().getScaleAnimation();
                if (exitAnimation != null && exitAnimation.hasStarted() && !exitAnimation.hasEnded()) {
                    return false;
                }
                Animation replaceAnimation = holder.getAdapter().getSlideAnimation();
                if (replaceAnimation != null && replaceAnimation.hasStarted() && !replaceAnimation.hasEnded()) {
                    return false;
                }
                // The grow animation is built on every touch, although only the release branch
                // starts it; other actions such as moves animate nothing.
                Animation growAnimation = new DejavuGrowAnimation(holder);
                growAnimation.setDuration(100L);
                int action = event.getAction();
                if (action != MotionEvent.ACTION_DOWN) {
                    if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL
                            || action == MotionEvent.ACTION_HOVER_EXIT) {
                        holder.getDirectMsgButton().startAnimation(growAnimation);
                    }
                } else {
                    // Scale is reset to 1 before the shrink starts, whatever state the previous
                    // animation left the button in.
                    holder.getDirectMsgButton().setScaleX(1.0F);
                    holder.getDirectMsgButton().setScaleY(1.0F);
                    Animation shrinkAnimation = new DejavuShrinkAnimation(holder);
                    shrinkAnimation.setDuration(100L);
                    holder.getDirectMsgButton().startAnimation(shrinkAnimation);
                }
                // False is returned in every branch, so the touch is never consumed here and later
                // handlers such as click listeners still receive it.
                return false;
            }
        }
    }

    public final Object target;
    public final int kind;
}
