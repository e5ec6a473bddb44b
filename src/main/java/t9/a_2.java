package t9;

import dagger.internal.DoubleCheck;

/**
 * Dagger's DoubleCheck under the minified name t9.a_2: a(provider) gives a provider that calls
 * the given one once and then keeps its value.
 */
public final class a_2 {
    private a_2() {
    }

    public static <T> ic.a_2<T> a(ic.a_2<T> provider) {
        javax.inject.Provider<T> once = DoubleCheck.provider(provider);
        return once::get;
    }
}
