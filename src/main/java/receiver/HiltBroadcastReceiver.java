/*
 * Hilt base for PackageReplacedReceiver that injects the receiver on its first onReceive, using
 * the component of the application behind the given context. Injection happens at most once per
 * instance, and the volatile flag with the lock lets only one thread perform it.
 */
package receiver;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import de.tallator.bibflirt.receiver.PackageReplacedReceiver;

import dagger.hilt.android.internal.Contexts;

public abstract class HiltBroadcastReceiver extends BroadcastReceiver {
    public volatile boolean injected = false;
    public final Object lock = new Object();

    @Override
    public void onReceive(Context context, Intent intent) {
        // Once injected, later broadcasts skip the lock entirely.
        if (!injected) {
            synchronized (lock) {
                if (!injected) {
                    Application applicationContext =
                            Contexts.getApplication(context.getApplicationContext());
                    boolean componentProvider = applicationContext instanceof dagger.hilt.internal.GeneratedComponentManager;
                    Object[] formatArgs = {applicationContext.getClass()};
                    // The application must implement GeneratedComponentManager; otherwise this throws and names the
                    // class it found.
                    if (!componentProvider) {
                        throw new IllegalArgumentException(String.format(
                                "Hilt BroadcastReceiver must be attached to an @HiltAndroidApp Application."
                                        + " Found: %s",
                                formatArgs));
                    }
                    ((PackageReplacedReceiverInjector) ((dagger.hilt.internal.GeneratedComponentManager<?>) applicationContext).generatedComponent())
                            .inject((PackageReplacedReceiver) this);
                    // Set only after inject returns, so a failed attempt is retried on the next
                    // broadcast.
                    injected = true;
                }
            }
        }
    }
}
