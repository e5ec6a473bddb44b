package yc;

/**
 * Kotlin's null checks (kotlin.jvm.internal.Intrinsics) under the minified name yc.j_2, as the
 * compiled Java callers use them.
 */
public final class j_2 {
    private j_2() {
    }

    /** checkNotNull: throws NullPointerException when value is null. */
    public static void c(Object value) {
        if (value == null) throw new NullPointerException();
    }

    /** checkNotNullExpressionValue: throws when the expression gave null. */
    public static void e(Object value, String expression) {
        if (value == null) throw new NullPointerException(expression + " must not be null");
    }

    /** checkNotNullParameter: throws when the parameter is null. */
    public static void f(Object value, String paramName) {
        if (value == null) throw new NullPointerException("Parameter specified as non-null is null: " + paramName);
    }

    /** throwUninitializedPropertyAccessException. */
    public static void m(String propertyName) {
        throw new kotlin.UninitializedPropertyAccessException("lateinit property " + propertyName + " has not been initialized");
    }
}
