/*
 * Passes the item of a clicked license row to the shared callback, without changing the item's
 * state and whatever the state of the view.
 */
package app.profile.settings;

import android.view.View;
import kotlin.jvm.internal.Intrinsics;

public final class ItemClickListener implements View.OnClickListener {
    public final LicenseClickCallback clickListener;

    public final LicenseItem item;

    public ItemClickListener(LicenseClickCallback clickListener, LicenseItem item) {
        this.clickListener = clickListener;
        this.item = item;
    }

    /**
     * Every click is forwarded. The callback field must be a one-argument Kotlin function, or the
     * cast throws.
     */
    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        LicenseClickCallback clickListener = this.clickListener;
        LicenseItem item = this.item;
        Intrinsics.checkNotNullParameter(clickListener, "$clickListener");
        Intrinsics.checkNotNullParameter(item, "$item");
        ((kotlin.jvm.functions.Function1<LicenseItem, ?>) clickListener.callback).invoke(item);
    }
}
