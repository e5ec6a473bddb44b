package androidx.activity;

/** String concatenation under the minified name androidx.activity.n_2.b. */
public final class n_2 {
    private n_2() {
    }

    public static String b(String text, int value) {
        return text + value;
    }
}
