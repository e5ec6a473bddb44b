package receiver;

import de.tallator.bibflirt.receiver.PackageReplacedReceiver;

/**
 * HiltBroadcastReceiver casts the application's f() result to this type.
 */
public interface PackageReplacedReceiverInjector {
   void inject(PackageReplacedReceiver receiver);
}
