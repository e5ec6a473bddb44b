/*
 * Application base that creates the application component on demand and runs its injection once,
 * before the rest of onCreate().
 */
package de.tallator.bibflirt;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.managers.ComponentSupplier;

public abstract class BaseApplication2 extends BaseApplication implements dagger.hilt.internal.GeneratedComponentManager<Object> {
    public boolean injected2 = false;
    /**
     * The application component is created on the first generatedComponent() call, not when the application object
     * is constructed.
     */
    public final ApplicationComponentManager componentManager2 = new ApplicationComponentManager((ComponentSupplier) () -> new ApplicationComponentImpl());

    @Override
    public final Object generatedComponent() {
        return this.componentManager2.generatedComponent();
    }

    @Override
    public void onCreate() {
        // Injecting before super.onCreate() ensures the component exists when superclass startup
        // runs; the flag blocks a repeat.
        if (!this.injected2) {
            this.injected2 = true;
            ApplicationInjector injector = (ApplicationInjector) this.generatedComponent();
            // This cast requires the running application to be an ApplicationMain; any other
            // subclass fails here with a ClassCastException.
            ApplicationMain main = (ApplicationMain) this;
            injector.inject();
        }

        super.onCreate();
    }
}
