package app.profile.settings;

/**
 * The licence list's click callback as the item listeners receive it: callback is a Function1
 * taking the clicked LicenseItem, which ItemClickListener and ItemCheckedListener call.
 */
public final class LicenseClickCallback {
    public final Object callback;

    public LicenseClickCallback(Object callback) {
        this.callback = callback;
    }
}
