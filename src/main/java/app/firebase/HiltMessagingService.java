/*
 * Lazily builds one Hilt service component per service instance and uses it in onCreate to inject
 * the concrete messaging service once, before the Firebase base class runs its own onCreate. The
 * component is created on first demand from either generatedComponent or onCreate.
 */
package app.firebase;

import com.google.firebase.messaging.FirebaseMessagingService;

import dagger.hilt.android.internal.managers.ServiceComponentManager;
import de.tallator.bibflirt.firebase.MyFirebaseMessagingService;

public abstract class HiltMessagingService extends FirebaseMessagingService implements dagger.hilt.internal.GeneratedComponentManager<Object> {
    public volatile ServiceComponentManager componentManager;
    public final Object componentLock = new Object();
    public boolean injected = false;

    @Override
    public final Object generatedComponent() {
        // Double-checked locking: the volatile field lets later callers skip the lock, and the
        // second null test inside the lock stops two threads from each building a manager.
        if (componentManager == null) {
            synchronized (componentLock) {
                if (componentManager == null) {
                    componentManager = new ServiceComponentManager(this);
                }
            }
        }
        return componentManager.generatedComponent();
    }

    @Override
    public final void onCreate() {
        // The flag makes injection happen at most once even if onCreate is entered again; the cast
        // assumes this object is a MyFirebaseMessagingService.
        if (!injected) {
            injected = true;
            ((MessagingInjector) generatedComponent()).inject((MyFirebaseMessagingService) this);
        }
        super.onCreate();
    }
}
