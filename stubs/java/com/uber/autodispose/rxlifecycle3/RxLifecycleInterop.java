// Stand-in for AutoDispose's rxlifecycle3 interop, because autodispose-rxlifecycle3 is not served
// here (autodispose 1.4.0 core/lifecycle/android are, without this class).
package com.uber.autodispose.rxlifecycle3;

import com.trello.rxlifecycle3.LifecycleProvider;
import com.uber.autodispose.ScopeProvider;

public final class RxLifecycleInterop {
    private RxLifecycleInterop() {
    }

    /** A scope that ends when the provider's lifecycle next emits {@code event}. */
    public static <E> ScopeProvider from(final LifecycleProvider<E> provider, final E event) {
        return () -> provider.lifecycle().filter(event::equals).take(1).ignoreElements();
    }
}
