package androidx.lifecycle;

/**
 * The licence list's click callback as the item listeners receive it: f holds the callback (a
 * Function1 taking the clicked LicenseItem), which ItemClickListener and ItemCheckedListener call.
 */
public final class b0_2 {
    public final Object f;

    public b0_2(Object f) {
        this.f = f;
    }
}
