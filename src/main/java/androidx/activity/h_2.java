package androidx.activity;

/** Kotlin's checkNotNull under the minified name androidx.activity.h_2.c. */
public final class h_2 {
    private h_2() {
    }

    /** Throws NullPointerException when value is null. */
    public static void c(Object value) {
        if (value == null) throw new NullPointerException();
    }
}
