/*
 * Forwards a user's toggle of a license row's compound button to the shared callback, after
 * storing the new checked state on the row's item.
 */
package app.profile.settings;

import android.widget.CompoundButton;
import kotlin.jvm.internal.Intrinsics;

public final class ItemCheckedListener implements CompoundButton.OnCheckedChangeListener {
    /**
     * Its callback field must hold a one-argument Kotlin function, or the cast in onCheckedChanged
     * throws.
     */
    public final LicenseClickCallback clickListener;

    public final LicenseItem item;

    public ItemCheckedListener(LicenseClickCallback clickListener, LicenseItem item) {
        this.item = item;
        this.clickListener = clickListener;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        LicenseItem item = this.item;
        LicenseClickCallback clickListener = this.clickListener;
        Intrinsics.checkNotNullParameter(item, "$item");
        Intrinsics.checkNotNullParameter(clickListener, "$clickListener");
        // Only user presses are forwarded, not programmatic changes.
        if (compoundButton.isPressed()) {
            // The item is updated before the callback runs, so the callback reads the new state.
            item.setChecked(isChecked);
            ((kotlin.jvm.functions.Function1<LicenseItem, ?>) clickListener.callback).invoke(item);
        }
    }
}
