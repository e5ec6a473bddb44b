package messaging;

import de.tallator.bibflirt.firebase.MyFirebaseMessagingService;

/**
 * Injector for MyFirebaseMessagingService, implemented by de.tallator.bibflirt.ServiceComponentImpl (which sets the service's
 * fields from the shared providers). The service's Hilt base casts its component to
 * app.firebase.MessagingInjector, reached through inject().
 */
public interface MyFirebaseMessagingServiceInjector extends app.firebase.MessagingInjector {
    void injectMyFirebaseMessagingService(MyFirebaseMessagingService target);

    @Override
    default void inject(MyFirebaseMessagingService target) {
        injectMyFirebaseMessagingService(target);
    }
}
