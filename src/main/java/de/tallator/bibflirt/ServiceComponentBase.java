/*
 * Service component contract plus the injector for the messaging service.
 */
package de.tallator.bibflirt;

import messaging.MyFirebaseMessagingServiceInjector;

public abstract class ServiceComponentBase implements dagger.hilt.android.components.ServiceComponent, dagger.hilt.internal.GeneratedComponent, MyFirebaseMessagingServiceInjector {
}
