package receiver;

import de.tallator.bibflirt.receiver.PackageReplacedReceiver;

/**
 * HiltBroadcastReceiver casts the application's generatedComponent() result to this type.
 */
public interface PackageReplacedReceiverInjector {
   void inject(PackageReplacedReceiver receiver);
}
