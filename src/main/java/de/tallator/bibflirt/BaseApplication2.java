package de.tallator.bibflirt;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.managers.ComponentSupplier;

public abstract class BaseApplication2 extends BaseApplication implements s9.b_2 {
    public boolean injected2 = false;
    /**
     * The application component is created on the first f() call, not when the application object
     * is constructed.
     */
    public final ApplicationComponentManager componentManager2 = new ApplicationComponentManager((ComponentSupplier) () -> new ApplicationComponentImpl());

    @Override
    public final Object f() {
        return this.componentManager2.generatedComponent();
    }

    @Override
    public void onCreate() {
        // Injection runs before super.onCreate, so fields are set before BaseApplication starts.
        // The flag limits injection to one run.
        if (!this.injected2) {
            this.injected2 = true;
            ApplicationInjector injector = (ApplicationInjector) this.f();
            // Throws ClassCastException unless the runtime class is ApplicationMain.
            ApplicationMain main = (ApplicationMain) this;
            injector.inject();
        }

        super.onCreate();
    }
}
