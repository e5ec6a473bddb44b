/*
 * Animation end callback for one dejavu row holder. It starts the holder's icon view shrinking to
 * zero scale on both axes and fading to zero alpha over 150 ms, after a 200 ms delay.
 */
package app.main.background;

import animation.AnimationCallbacks;

import de.tallator.bibflirt.ui.main.DejavuAdapter;

import kotlin.jvm.internal.Intrinsics;

public final class DejavuHolderFadeListener implements AnimationCallbacks.EndListener {
    public final DejavuAdapter.ViewHolderDejavu holder;

    public DejavuHolderFadeListener(DejavuAdapter.ViewHolderDejavu viewHolderDejavu) {
        this.holder = viewHolderDejavu;
    }

    @Override
    public final void onEnd() {
        DejavuAdapter.ViewHolderDejavu viewHolderDejavu = this.holder;
        // Throws when holder is null, before any view is touched.
        Intrinsics.checkNotNullParameter(viewHolderDejavu, "this$0");
        viewHolderDejavu.binding.iconView.animate().scaleX(0.0f).scaleY(0.0f).alpha(0.0f).setDuration(150).setStartDelay(200);
    }
}
