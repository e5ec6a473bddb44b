/*
 * Per-frame animation callback that copies each update value into the holder's icon view Y scale
 * only, leaving X scale unchanged; a value of 0.5 squashes the icon to half height.
 */
package app.main.background;

import animation.AnimationCallbacks;

import de.tallator.bibflirt.ui.main.DejavuAdapter;

import kotlin.jvm.internal.Intrinsics;

public final class DejavuHolderScaleListener implements AnimationCallbacks.UpdateListener {
    public final DejavuAdapter.ViewHolderDejavu holder;

    public DejavuHolderScaleListener(DejavuAdapter.ViewHolderDejavu viewHolderDejavu) {
        this.holder = viewHolderDejavu;
    }

    @Override
    public final void onUpdate(float f) {
        DejavuAdapter.ViewHolderDejavu viewHolderDejavu = this.holder;
        Intrinsics.checkNotNullParameter(viewHolderDejavu, "this$0");
        viewHolderDejavu.binding.iconView.setScaleY(f);
    }
}
