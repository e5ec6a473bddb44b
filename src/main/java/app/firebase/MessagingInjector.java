/*
 * Component contract whose inject method fills in the dependencies of the messaging service.
 */
package app.firebase;

import de.tallator.bibflirt.firebase.MyFirebaseMessagingService;

public interface MessagingInjector {
    void inject(MyFirebaseMessagingService service);
}
