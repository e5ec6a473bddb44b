package androidx.activity;

/** String concatenation under the minified name androidx.activity.o_2.b. */
public final class o_2 {
    private o_2() {
    }

    public static String b(String a, Object b, String c, Object d) {
        return a + b + c + d;
    }
}
